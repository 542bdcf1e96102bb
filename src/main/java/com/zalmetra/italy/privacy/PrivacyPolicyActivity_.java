/*
 * Subclass that wires the activity's annotated fields and click handler. onCreate swaps in its own
 * view-change notifier, sets settingsFacade through init_, runs the parent onCreate, restores the
 * previous notifier and then sets the layout. Every setContentView variant notifies this activity,
 * whose onViewChanged looks up the container, description and accept views and then calls init.
 * IntentBuilder_ starts the activity from a context or a fragment.
 */
package com.zalmetra.italy.privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyPolicyActivity_ extends PrivacyPolicyActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and the parent onCreate, so the listener
    // registration in init_ lands on this activity's notifier and not on whichever one was
    // current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // settingsFacade is set before the parent onCreate, so the presenter built there receives it
    // and not null.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored; setContentView still notifies
    // onViewChangedNotifier_, which holds this activity as its listener.
    setContentView(R.layout.activity_privacy);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a wrong type parameter fails with ClassCastException at the caller's
    // assignment, not here.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    settingsFacade = SettingsFacade_.getInstance_(this);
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

  public static PrivacyPolicyActivity_.IntentBuilder_ intent(Context context) {
    return new PrivacyPolicyActivity_.IntentBuilder_(context);
  }

  public static PrivacyPolicyActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new PrivacyPolicyActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are looked up on each notification; a missing accept button just leaves no click
    // handler, and init runs last so the description view is already assigned.
    mainContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.container));
    descriptionPrivacy = ((TextView) hasViews.internalFindViewById(R.id.description));
    View view_accept = hasViews.internalFindViewById(R.id.accept);
    if (view_accept != null) {
      view_accept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onAcceptBtnClicked();
        }
      });
    }
    init();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<PrivacyPolicyActivity_.IntentBuilder_> {

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, PrivacyPolicyActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), PrivacyPolicyActivity_.class);
      this.fragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment builder starts through the fragment so the result returns to it; an activity
      // context uses ActivityCompat with the builder's last options, and any other context starts
      // plainly and ignores requestCode.
      if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(
              (Activity) context, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }
}
