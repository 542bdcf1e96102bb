/*
 * On each subscribe, reloads settings from SettingsRepository when the network is up and the last
 * reload is more than a day old, then records the current time when the load emits. Offline it
 * only shows a message. All subscriptions sit in mDisposable, which unsubscribe clears.
 */
package com.zalmetra.italy.privacy;

import android.support.annotation.NonNull;

import com.zalmetra.italy.R;
import com.zalmetra.italy.data.settings.source.SettingsRepository;
import com.zalmetra.italy.data.settings.source.entity.Settings;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.DateTimeUtils;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.zalmetra.italy.utils.LogUtils.LOGD;
import static com.zalmetra.italy.utils.LogUtils.LOGE;

public class PrivacyPresenter implements PrivacyContract.Presenter {

  public final static String TAG = PrivacyPresenter.class.getSimpleName();
  @NonNull
  private final SettingsRepository mSettingsRepository;
  @NonNull
  private final BaseSchedulerProvider mSchedulerProvider;
  @NonNull
  private final PrivacyContract.View mPrivacyView;
  private SettingsFacade mSettingsFacade;
  @NonNull
  private final CompositeDisposable mDisposable = new CompositeDisposable();

  public PrivacyPresenter(
      @NonNull SettingsRepository settingsRepository,
      @NonNull PrivacyContract.View privacyView,
      @NonNull BaseSchedulerProvider schedulerProvider,
      @NonNull SettingsFacade settingsFacade) {
    mSettingsRepository = checkNotNull(settingsRepository, "settingsRepository cannot be null!");
    mPrivacyView = checkNotNull(privacyView, "privacyView cannot be null!");
    mSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
    mSettingsFacade = checkNotNull(settingsFacade, "settingsFacade cannot be null");
    mPrivacyView.setPresenter(this);
  }

  @Override
  public void subscribe() {
    tryUpdateSettings();
  }

  @Override
  public void unsubscribe() {
    mDisposable.clear();
  }

  /**
   * Connectivity is checked first, so offline the message appears on every subscribe even when no
   * reload is due.
   */
  private void tryUpdateSettings() {
    if (mPrivacyView.isNetworkConnected()) {
      if (shouldUpdateSettings()) {
        loadSettings();
      }
    } else {
      mPrivacyView.showMessage(R.string.no_internet_text);
    }
  }

  private void loadSettings() {
    // The emitted Settings value is not used here; only the moment of success is recorded. Errors
    // are only logged, and since the timestamp then stays old the next subscribe tries again.
    mDisposable.add(mSettingsRepository.loadSettings()
        .subscribeOn(mSchedulerProvider.computation())
        .observeOn(mSchedulerProvider.ui())
        .subscribe((settings) -> loadedSettings(settings),
            (e) -> LOGE(TAG, e.getMessage()),
            () -> LOGD(TAG, "Completed load remote settings.")));
  }

  private void loadedSettings(Settings settings) {
    mSettingsFacade.setTimeUpdatedSettings(System.currentTimeMillis());
  }

  /**
   * Strictly greater than one day as given by DateTimeUtils. Example: last reload at 10:00
   * yesterday and now 10:01 today gives a difference just over a day, so a reload runs; at exactly
   * one day it does not.
   */
  private boolean shouldUpdateSettings() {
    return ((System.currentTimeMillis() - mSettingsFacade.getLastTimeUpdatedSettings())
        > DateTimeUtils.getMillisSecInDay());
  }
}
