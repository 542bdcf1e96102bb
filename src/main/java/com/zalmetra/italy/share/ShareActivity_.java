/*
 * Activity subclass that fills ShareActivity's screenshotUri, views and share button, then runs
 * its init(). onCreate makes this activity's notifier current, registers the activity as its
 * listener and reads the extra, then calls super.onCreate and sets the layout. Each setContentView
 * overload notifies the listener. onViewChanged then assigns the view fields, wires the button and
 * calls init(), so the preview is decoded only after both the extra and the views are in place.
 * IntentBuilder_ builds intents that target this class and carry the URI string.
 */
package com.zalmetra.italy.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmetra.italy.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated wiring for ShareActivity: the extra, view binding, the click listener and an intent
 * builder. Start this class, not ShareActivity.
 */
public final class ShareActivity_ extends ShareActivity
    implements HasViews, OnViewChangedListener
{

    public final static String SCREENSHOT_URI_EXTRA = "com.zalmetra.italy.SCREENSHOT_PREVIEW_URI";
    /**
     * Has this activity as its only registered listener; the setContentView overloads notify it
     * directly, not through the static current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only around super.onCreate, so the listener
        // registered in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extra is read before the layout is set, because init() shows it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_share);
    }

    /**
     * Used by onViewChanged for every lookup, so ids resolve against whatever content view is set
     * at that moment.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each call binds the views again and runs init() again, which sets the toolbar and decodes
     * the preview a second time.
     */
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

    public static ShareActivity_.IntentBuilder_ intent(Context context) {
        return new ShareActivity_.IntentBuilder_(context);
    }

    public static ShareActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ShareActivity_.IntentBuilder_(fragment);
    }

    /**
     * A view missing from the layout comes back null and is assigned as null; only the share
     * button is checked before use. init() is called last because it reads toolbar,
     * screenshotPreview and screenshotUri.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        screenshotPreview = (ImageView) hasViews.internalFindViewById(R.id.screenshot_preview);
        View view_share_button = hasViews.internalFindViewById(R.id.share_button);
        if (view_share_button!= null) {
            view_share_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.onShareClicked();
                }

            });
        }
        init();
    }

    /**
     * With no extras, or no such key, screenshotUri keeps its previous value, which is null on a
     * first create.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SCREENSHOT_URI_EXTRA)) {
                screenshotUri = extras_.getString(SCREENSHOT_URI_EXTRA);
            }
        }
    }

    /**
     * Only the field follows the new intent; nothing is rebound, so the preview on screen stays as
     * it was.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShareActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; in startForResult its presence sends the result to
         * the fragment instead of the activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShareActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context that the intent is built with.
            super(fragment.getActivity(), ShareActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result returns to that fragment; a context that is not an
            // Activity cannot get a result, so the activity is only started.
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
         * Stores the URI string under SCREENSHOT_URI_EXTRA and returns this builder, so calls can
         * be chained before starting.
         */
        public ShareActivity_.IntentBuilder_ screenshotUri(String screenshotUri) {
            return super.extra(SCREENSHOT_URI_EXTRA, screenshotUri);
        }

    }

}
