/*
 * Subclass of ProActivity that does the wiring its annotations ask for and adds an intent builder.
 * onCreate() injects settingsFacade and the opening-source extra before the base onCreate runs,
 * then sets the layout. Each setContentView variant fires the notifier, which calls
 * onViewChanged() to look up the views, attach the click listeners and finally run init(). The
 * extra is read again whenever setIntent() is called. IntentBuilder_ writes that extra under the
 * same key and starts the screen from an activity, a fragment or any other context.
 */
package com.zalmetra.italy.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProActivity_ extends ProActivity
    implements HasViews, OnViewChangedListener
{

    public final static String EVENT_ANALYTICS_EXTRA = "com.zalmetra.italy.OPENED_FROM";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the listener registration in init_() land on this instance's notifier.
        // The previous notifier is restored after super.onCreate, so registrations made later go
        // elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore and still reaches this instance, because the
        // setContentView overrides call onViewChangedNotifier_ directly, which then runs
        // onViewChanged() and init().
        setContentView(R.layout.activity_pro);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        settingsFacade = SettingsFacade_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later layout change rebinds the fields and runs init() again, which sends the show
        // events a second time.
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

    public static ProActivity_.IntentBuilder_ intent(Context context) {
        return new ProActivity_.IntentBuilder_(context);
    }

    public static ProActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id. The TextView fields take whatever is
        // found, while click listeners are attached only to views that exist.
        descriptionPrivacy = (TextView) hasViews.internalFindViewById(R.id.description);
        yearlyPriceView = (TextView) hasViews.internalFindViewById(R.id.price);
        monthPriceView = (TextView) hasViews.internalFindViewById(R.id.text_trial);
        point1View = (TextView) hasViews.internalFindViewById(R.id.point1);
        point2View = (TextView) hasViews.internalFindViewById(R.id.point2);
        point3View = (TextView) hasViews.internalFindViewById(R.id.point3);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_btnMonth = hasViews.internalFindViewById(R.id.btnMonth);
        View view_year_subscription = hasViews.internalFindViewById(R.id.year_subscription);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProActivity_.this.onCloseBtnClicked();
                }

            });
        }
        if (view_btnMonth!= null) {
            view_btnMonth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProActivity_.this.onMonthBuyBtnClicked();
                }

            });
        }
        if (view_year_subscription!= null) {
            view_year_subscription.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProActivity_.this.onYearBuyBtnClicked();
                }

            });
        }
        // init() runs last, once every field it uses is bound.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // The field is overwritten only when the key is present; otherwise it keeps its
            // earlier value, which is null on first creation.
            if (extras_.containsKey(EVENT_ANALYTICS_EXTRA)) {
                eventAnalytics = extras_.getString(EVENT_ANALYTICS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the field is refreshed here. init() does not run again, so analytics already sent
        // keep the old source.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), ProActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start sends the result back to the fragment, and an activity start passes
            // lastOptions. A plain context starts the screen without a result and ignores
            // requestCode.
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

        public ProActivity_.IntentBuilder_ eventAnalytics(String eventAnalytics) {
            return super.extra(EVENT_ANALYTICS_EXTRA, eventAnalytics);
        }

    }

}
