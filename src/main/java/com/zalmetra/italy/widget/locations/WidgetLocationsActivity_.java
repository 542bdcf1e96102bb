/*
 * Subclass of WidgetLocationsActivity that performs its injection and offers a typed intent
 * builder. onCreate swaps in its own view-change notifier, then injects the settings facade and
 * reads the location name extra before the parent's onCreate runs. After that it restores the
 * previous notifier. Each setContentView overload notifies listeners once the layout is in place.
 * setIntent reads the extra again, so a new intent replaces locationName. IntentBuilder_ stores
 * the location name under LOCATION_NAME_EXTRA and can start the activity from a fragment, an
 * activity or a plain context.
 */
package com.zalmetra.italy.widget.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WidgetLocationsActivity_
    extends WidgetLocationsActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for the span of onCreate, so anything that registers during
        // init_ and the parent's onCreate attaches to this activity's notifier; the outer notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate because the parent passes locationName to the new
        // fragment there, and it would still be null otherwise.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookups go to the activity's window; the unchecked cast relies on the caller asking for
        // the right view type.
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        settingsFacade = SettingsFacade_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WidgetLocationsActivity_.IntentBuilder_ intent(Context context) {
        return new WidgetLocationsActivity_.IntentBuilder_(context);
    }

    public static WidgetLocationsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WidgetLocationsActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // A missing bundle or missing key leaves locationName as it was, so setIntent with a bare
        // intent keeps the earlier name.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LOCATION_NAME_EXTRA)) {
                locationName = extras_.getString(LOCATION_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public final static String LOCATION_NAME_EXTRA = "com.zalmetra.italy.LOCATION_NAME";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WidgetLocationsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WidgetLocationsActivity_.class);
        }

        public IntentBuilder_(Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), WidgetLocationsActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Same key the activity reads back in injectExtras_, so a name set here arrives in
         * locationName.
         */
        public WidgetLocationsActivity_.IntentBuilder_ locationName(String locationName) {
            return super.extra(LOCATION_NAME_EXTRA, locationName);
        }

    }

}
