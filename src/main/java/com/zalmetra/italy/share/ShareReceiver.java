package com.zalmetra.italy.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.utils.DateTimeUtils;

/**
 * Callback of the share chooser started by ActivityStarter.startShareDataIntent (API 22 and up).
 * A picked target earns one day without ads; BaseActivity.isActiveSharedTimeWithoutAds reads the
 * stored expiry time.
 */
public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The chooser names the picked component; without it nothing was shared.
        if (intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT)) {
            SettingsFacade settingsFacade = SettingsFacade_.getInstance_(context);
            settingsFacade.setSharedForProVersion(true);
            // Stored as the end of the ad-free window, not the time of sharing.
            settingsFacade.setLastTimeSharedForProVersion(
                    System.currentTimeMillis() + DateTimeUtils.getMillisSecInDay());
        }
    }
}
