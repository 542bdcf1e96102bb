package com.zalmetra.italy.privacy;

import android.content.Intent;

import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.pro.ProActivity_;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.weather.ForecastActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void firstStartAsksForConsentAndAcceptOpensProScreenByRemoteSettings() throws Exception {
        ForecastActivity_ launcher = Robolectric.buildActivity(ForecastActivity_.class).setup().get();
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity_.class.getName(), privacy.getComponent().getClassName());

        PrivacyPolicyActivity_ screen = Robolectric.buildActivity(PrivacyPolicyActivity_.class, privacy).setup().get();
        SettingsFacade settings = settingsFacade();
        await(() -> settings.getLastTimeUpdatedSettings() > 0);
        assertTrue(settings.shouldShowProOnStart());

        screen.findViewById(R.id.accept).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("AfterPrivacy", next.getStringExtra("com.zalmetra.italy.OPENED_FROM"));
        assertTrue(settings.isPrivacyAccepted() && settings.isAnalyticsEnabled() && settings.isPersonalizeAdsEnabled());
    }
}
