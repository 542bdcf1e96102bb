/*
 * Reads two boolean flags from the intent and binds FAQActivity's toolbar, answer views and title
 * click handlers before FAQActivity.init() runs. onCreate registers this activity on its own
 * notifier and reads the extras; setContentView then fires the notifier, which calls onViewChanged
 * to assign the fields, attach the handlers and call init(). The flags are read again whenever
 * setIntent is called. IntentBuilder_ writes the same two extras, so a caller sets the flags
 * without naming the keys.
 */
package com.zalmetra.italy.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.italy.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated wiring for FAQActivity: extras, view binding, click listeners and an intent builder.
 * Start this class, not FAQActivity.
 */
public final class FAQActivity_ extends FAQActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_ and injectExtras_ both use these keys; an intent built by hand must put
     * boolean values under them.
     */
    public final static String QUESTION1_OPENED_EXTRA = "com.zalmetra.italy.FAQ_QUESTION1";
    public final static String QUESTION2_OPENED_EXTRA = "com.zalmetra.italy.FAQ_QUESTION2";
    /**
     * Owned by this activity. Each setContentView overload fires it, and that drives
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only around super.onCreate, so the listener
        // registered in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read before the layout is set, because init() uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, so the views are bound and init() has run before
        // onCreate returns.
        setContentView(R.layout.activity_faq);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The untyped lookup lets onViewChanged cast each view to its field's type. An id missing
        // from the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change binds the fields again. A second setContentView replaces the
        // references, attaches the listeners again and runs init() again.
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

    public static FAQActivity_.IntentBuilder_ intent(Context context) {
        return new FAQActivity_.IntentBuilder_(context);
    }

    public static FAQActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FAQActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned before init() is called below, so init can use them. The title
        // views only need listeners, so they stay local. A layout without one of them just gets no
        // handler.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        question1Answer = (TextView) hasViews.internalFindViewById(R.id.question1_answer);
        question2Answer = (TextView) hasViews.internalFindViewById(R.id.question2_answer);
        View view_question1_title = hasViews.internalFindViewById(R.id.question1_title);
        View view_question2_title = hasViews.internalFindViewById(R.id.question2_title);
        if (view_question1_title!= null) {
            view_question1_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FAQActivity_.this.onQuestion1Clicked();
                }

            });
        }
        if (view_question2_title!= null) {
            view_question2_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FAQActivity_.this.onQuestion2Clicked();
                }

            });
        }
        // By this point injectExtras_ has run, so question1Opened and question2Opened already hold
        // the intent's values.
        init();
    }

    /**
     * A missing extra leaves its flag unchanged, which is false on first creation, so that
     * answer starts closed.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(QUESTION1_OPENED_EXTRA)) {
                question1Opened = extras_.getBoolean(QUESTION1_OPENED_EXTRA);
            }
            if (extras_.containsKey(QUESTION2_OPENED_EXTRA)) {
                question2Opened = extras_.getBoolean(QUESTION2_OPENED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After super.setIntent, getIntent returns the new intent, so the flags follow it. A key
        // missing from the new intent leaves its flag at the current value instead of resetting
        // it.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FAQActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FAQActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context, so the fragment must be attached when the
            // builder is made. The fragment is kept so that startForResult sends the result back
            // to it.
            super(fragment.getActivity(), FAQActivity_.class);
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

        public FAQActivity_.IntentBuilder_ question1Opened(boolean question1Opened) {
            // extra returns the builder typed as IntentBuilder_, so calls chain, for example
            // intent(context).question1Opened(true).question2Opened(false).
            return super.extra(QUESTION1_OPENED_EXTRA, question1Opened);
        }

        public FAQActivity_.IntentBuilder_ question2Opened(boolean question2Opened) {
            return super.extra(QUESTION2_OPENED_EXTRA, question2Opened);
        }

    }

}
