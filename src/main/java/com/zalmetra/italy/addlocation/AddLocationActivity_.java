/*
 * Subclass that carries out AddLocationActivity's annotations: it injects settings and the
 * subscription extra, binds views and listeners, runs init, moves setLoadingIndicator onto the UI
 * thread and offers an intent builder. onCreate installs its own notifier and registers itself
 * before calling super.onCreate. The parent's setContentView then fires onViewChanged, which binds
 * fields and runs init inside super.onCreate. The previous notifier is restored afterwards.
 */
package com.zalmetra.italy.addlocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddLocationActivity_
    extends AddLocationActivity
    implements HasViews, OnViewChangedListener
{

    public final static String IS_PRO_VERSION_FROM_PARENT_EXTRA = "com.zalmetra.italy.SUBSCRIPTION_ENABLED";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration in init_ go to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's requested type must match the view with that id.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate because the parent builds its presenter with settingsFacade
        // there.
        settingsFacade = SettingsFacade_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so views are bound whichever overload
        // is used.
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

    public static AddLocationActivity_.IntentBuilder_ intent(Context context) {
        return new AddLocationActivity_.IntentBuilder_(context);
    }

    public static AddLocationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AddLocationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAutocompleteView = ((EditText) hasViews.internalFindViewById(R.id.autocomplete_places));
        clearButton = ((ImageView) hasViews.internalFindViewById(R.id.clearBtn));
        imagePoweredByView = ((ImageView) hasViews.internalFindViewById(R.id.img_google));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        View view_gpsBtn = hasViews.internalFindViewById(R.id.gpsBtn);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddLocationActivity_.this.onClearBtnClicked();
                }

            });
        }
        if (view_gpsBtn!= null) {
            view_gpsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddLocationActivity_.this.onGPSBtnClicked();
                }

            });
        }
        // Looks up the same view again as a TextView so a watcher can forward text changes to the
        // parent's handlers.
        TextView view_autocomplete_places = ((TextView) hasViews.internalFindViewById(R.id.autocomplete_places));
        if (view_autocomplete_places!= null) {
            view_autocomplete_places.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AddLocationActivity_.this.onTextChanged(s, start, before, count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    AddLocationActivity_.this.onAfterTextChanged();
                }

            });
        }
        init();
    }

    /**
     * The flag changes only when the extra key is present; otherwise the field keeps its current
     * value, false by default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_PRO_VERSION_FROM_PARENT_EXTRA)) {
                isProVersionFromParent = extras_.getBoolean(IS_PRO_VERSION_FROM_PARENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting keeps the flag in step with a replaced intent.
        injectExtras_();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        // Posts the parent's method to the UI thread with no delay, so presenter callbacks from
        // other threads can update the progress bar.
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddLocationActivity_.super.setLoadingIndicator(active);
                }

                }
                , 0L);
    }

    /**
     * Builds the launch intent for this subclass and can set the subscription extra.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddLocationActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, AddLocationActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // this is called.
            super(fragment.getActivity(), AddLocationActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch sends the result back to the fragment; an Activity context uses
            // ActivityCompat with any options. Any other context falls back to startActivity, and
            // no result is returned.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public AddLocationActivity_.IntentBuilder_ isProVersionFromParent(boolean isProVersionFromParent) {
            // Stores the flag under the same key that injectExtras_ reads.
            return super.extra(IS_PRO_VERSION_FROM_PARENT_EXTRA, isProVersionFromParent);
        }

    }

}
