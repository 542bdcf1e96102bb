/*
 * Generated subclass that carries out the base activity's annotations. In onCreate it injects the
 * settings bean and intent extras before the base onCreate runs, because that code reads widgetID
 * and settingsFacade. When the base calls setContentView, the view-changed notifier calls
 * onViewChanged, which binds view fields and click listeners and then calls init.
 * loadWidgetLocationInBg and updateLocationInUI are overridden to run their base bodies on a
 * background executor and on the main thread. The nested builder creates intents that start this
 * activity with its three extras.
 */
package com.zalmetra.italy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigWidgetActivity_
    extends ConfigWidgetActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This value matches the platform key AppWidgetManager.EXTRA_APPWIDGET_ID, so the id in a
     * host's configure intent is picked up.
     */
    public final static String WIDGET_ID_EXTRA = "appWidgetId";
    public final static String SHOULD_START_BUY_PRO_VERSION_EXTRA = "com.zalmetra.italy.SHOULD_START_BUY_PRO_VERSION";
    public final static String IS_MANUAL_OPENED_EXTRA = "com.zalmetra.italy.IS_MANUAL_OPENED";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one, so the listener registered in
        // init_ attaches to it. The previous notifier is put back once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: a caller assigning to the wrong view type gets a ClassCastException at that
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must be set before super.onCreate, which calls loadWidgetLocationInBg and so reads
        // settingsFacade.
        settingsFacade = SettingsFacade_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super.setContentView means the layout exists when onViewChanged looks
        // views up. All three overloads do the same.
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

    public static ConfigWidgetActivity_.IntentBuilder_ intent(Context context) {
        return new ConfigWidgetActivity_.IntentBuilder_(context);
    }

    public static ConfigWidgetActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ConfigWidgetActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id. Fields are assigned as returned,
        // while click listeners are attached only to non-null views.
        widgetLocationName = hasViews.internalFindViewById(R.id.widgetLocationName);
        bgImage = hasViews.internalFindViewById(R.id.bg_screen);
        locationName = hasViews.internalFindViewById(R.id.locationName);
        forecastText = hasViews.internalFindViewById(R.id.forecastText);
        forecastTemp = hasViews.internalFindViewById(R.id.forecastTemp);
        feelsLike = hasViews.internalFindViewById(R.id.feelsLike);
        proVersionLayout = hasViews.internalFindViewById(R.id.pro_layout);
        freeVersionLayout = hasViews.internalFindViewById(R.id.free_layout);
        proWidgetVersionLayout = hasViews.internalFindViewById(R.id.pro_widget_layout);
        freeWidgetVersionLayout = hasViews.internalFindViewById(R.id.free_widget_layout);
        btnTryProVersion = hasViews.internalFindViewById(R.id.btn_try_pro);
        monthPriceView = hasViews.internalFindViewById(R.id.text_trial);
        View view_location = hasViews.internalFindViewById(R.id.location_layout);
        View view_faq = hasViews.internalFindViewById(R.id.layout_faq);
        View view_title_question2 = hasViews.internalFindViewById(R.id.title_question2);
        if (view_location!= null) {
            view_location.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfigWidgetActivity_ .this.onWidgetLocationClicked();
                }
            });
        }
        if (view_faq!= null) {
            view_faq.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfigWidgetActivity_ .this.onQuestion1Clicked();
                }
            });
        }
        if (view_title_question2!= null) {
            view_title_question2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfigWidgetActivity_ .this.onQuestion2Clicked();
                }
            });
        }
        if (btnTryProVersion!= null) {
            btnTryProVersion.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfigWidgetActivity_ .this.onTryProVersionClicked();
                }
            });
        }
        // Called last, so init can rely on bound fields and on the try-pro listener that its
        // posted performClick triggers.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and finds the ready item before the base method runs, because the base
        // method sets that item's visibility.
        getMenuInflater().inflate(R.menu.menu_config_widget, menu);
        readyMenuItem = menu.findItem(R.id.action_ready);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ready) {
            // The ready item is handled here and reported as consumed; any other item goes to the
            // base handling.
            onActionReadyClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys present in the extras overwrite a field. A missing key keeps the field's current
     * value, which on the first call is 0 or false.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetID = extras_.getInt(WIDGET_ID_EXTRA);
            }
            if (extras_.containsKey(SHOULD_START_BUY_PRO_VERSION_EXTRA)) {
                shouldStartBuyProVersion = extras_.getBoolean(SHOULD_START_BUY_PRO_VERSION_EXTRA);
            }
            if (extras_.containsKey(IS_MANUAL_OPENED_EXTRA)) {
                isManualOpened = extras_.getBoolean(IS_MANUAL_OPENED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects extras so a later intent updates the fields; it does not rerun onCreate or
        // init.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateLocationInUI(final Location widgetLocation) {
        // Hands the base call to the main thread, where the base method may touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfigWidgetActivity_ .super.updateLocationInUI(widgetLocation);
            }

        }
        , 0L);
    }

    @Override
    protected void loadWidgetLocationInBg() {
        // Runs the base load on the BackgroundExecutor. Any Throwable goes to the default uncaught
        // exception handler rather than staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConfigWidgetActivity_ .super.loadWidgetLocationInBg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Fluent builder: each extra setter returns the builder, so calls chain before a start method.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfigWidgetActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfigWidgetActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ConfigWidgetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity itself so the result reaches it. Otherwise an
            // Activity context starts it for a result with the stored options. Any other context
            // cannot receive a result, so it just starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ConfigWidgetActivity_.IntentBuilder_ widgetID(int widgetID) {
            return super.extra(WIDGET_ID_EXTRA, widgetID);
        }

        public ConfigWidgetActivity_.IntentBuilder_ shouldStartBuyProVersion(boolean shouldStartBuyProVersion) {
            return super.extra(SHOULD_START_BUY_PRO_VERSION_EXTRA, shouldStartBuyProVersion);
        }

        public ConfigWidgetActivity_.IntentBuilder_ isManualOpened(boolean isManualOpened) {
            return super.extra(IS_MANUAL_OPENED_EXTRA, isManualOpened);
        }

    }

}
