package com.zalmetra.italy.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects ForecastActivity's settings bean and extra, binds its views, menu and page
 * listener, and runs its init() once the views exist. The manifest's launcher entry names this
 * class.
 */
public final class ForecastActivity_
    extends ForecastActivity
    implements HasViews, OnViewChangedListener
{

    public final static String LOCATION_NAME_EXTRA = "com.zalmetra.italy.LOCATION_NAME";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, which reads settingsFacade for the privacy check and
        // hands it to the presenter. The notifier is installed only while onCreate runs, so the
        // setContentView there reports to this activity; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        settingsFacade = SettingsFacade_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForecastActivity_.IntentBuilder_ intent(Context context) {
        return new ForecastActivity_.IntentBuilder_(context);
    }

    public static ForecastActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ForecastActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds the views, attaches the page listener when the pager is in the layout, and calls
     * init() last so it sees bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        backgroundView = ((ImageView) hasViews.internalFindViewById(R.id.background));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    ForecastActivity_.this.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
        }
        init();
    }

    /**
     * The menu is inflated and shareMenuItem assigned before the parent's menu code uses it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forecast, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_locations) {
            onLocationsClicked();
            return true;
        }
        if (itemId_ == R.id.action_settings) {
            onSettingsClicked();
            return true;
        }
        if (itemId_ == R.id.action_widget) {
            onWidgetClicked();
            return true;
        }
        if (itemId_ == R.id.action_remove_ads) {
            onRemoveAdsClicked();
            return true;
        }
        if (itemId_ == R.id.action_powered_by) {
            onPoweredByClicked();
            return true;
        }
        if (itemId_ == R.id.action_share) {
            onShareClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // The name is changed only when the key is present; otherwise it keeps its value, null on
        // a plain launch.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LOCATION_NAME_EXTRA)) {
                locationName = extras_.getString(LOCATION_NAME_EXTRA);
            }
        }
    }

    /**
     * A replacing intent re-reads the extra so the page to open follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ForecastActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ForecastActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, or getActivity gives no context for the intent.
            super(fragment.getActivity(), ForecastActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started from a fragment, the result goes back to that fragment. A non-Activity
            // context cannot receive a result, so the activity is only started there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Writes the key that injectExtras_ reads.
         */
        public ForecastActivity_.IntentBuilder_ locationName(String locationName) {
            return super.extra(LOCATION_NAME_EXTRA, locationName);
        }

    }

}
