/*
 * Shows the privacy policy text with clickable links and, on accept, records consent and moves on
 * to the pro offer or the forecast screen. onCreate builds a PrivacyPresenter that attaches itself
 * through setPresenter, and onResume and onPause start and stop it. Messages from the presenter
 * appear as an indefinite snackbar closed by its button.
 */
package com.zalmetra.italy.privacy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.network.NetworkUtil;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_privacy)
public class PrivacyPolicyActivity extends BaseActivity implements PrivacyContract.View {
  public static final String TAG = LogUtils.makeLogTag(PrivacyPolicyActivity.class);
  private PrivacyContract.Presenter mPresenter;
  @Bean
  protected SettingsFacade settingsFacade;
  @ViewById(R.id.container)
  protected RelativeLayout mainContainer;
  @ViewById(R.id.description)
  protected TextView descriptionPrivacy;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter is not kept here; its constructor calls setPresenter, which fills mPresenter
    // before onResume needs it. settingsFacade must already be set when this runs, as the
    // subclass's init_ does before calling this method.
    new PrivacyPresenter(Injection.provideSettingsRepository(getApplicationContext()),
        this,
        Injection.provideSchedulerProvider(),
        settingsFacade);
  }

  @AfterViews
  protected void init() {
    // LinkMovementMethod makes links in the description clickable, and the transparent highlight
    // colour hides the tap highlight on them.
    descriptionPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionPrivacy.setHighlightColor(Color.TRANSPARENT);
  }

  @Click(R.id.accept)
  protected void onAcceptBtnClicked() {
    // Accepting turns on personalized ads and analytics together with the privacy flag.
    settingsFacade.setPrivacyAccepted(true);
    settingsFacade.setPersonalizeAdsEnabled(true);
    settingsFacade.setAnalyticsEnabled(true);
    // isSubscriptionActive is inherited; the pro screen opens with the source tag AfterPrivacy
    // only when settings ask for it on start and no subscription is active, otherwise the forecast
    // screen opens.
    if (settingsFacade.shouldShowProOnStart() && !isSubscriptionActive) {
      ActivityStarter.startProActivity(this, "AfterPrivacy");
    } else {
      ActivityStarter.startForecastActivity(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPresenter.subscribe();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPresenter.unsubscribe();
  }

  @Override
  public void setPresenter(PrivacyContract.Presenter presenter) {
    mPresenter = Preconditions.checkNotNull(presenter);
  }

  /**
   * Billing callbacks have no action on this screen.
   */
  @Override
  public void onPurchaseUpdated() {

  }

  @Override
  public void onBillingSetupFinished() {

  }

  @Override
  public boolean isNetworkConnected() {
    return NetworkUtil.isNetworkConnected(this);
  }

  @Override
  public void showMessage(int messageRes) {
    showMessage(getString(messageRes));
  }

  public void showMessage(String messageStr) {
    // LENGTH_INDEFINITE keeps the message until its button is pressed, which dismisses it.
    final Snackbar snackBar = Snackbar.make(mainContainer,
        messageStr,
        Snackbar.LENGTH_INDEFINITE);
    snackBar.setAction(getString(R.string.message_button), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        snackBar.dismiss();
      }
    });
    snackBar.show();
  }
}
