/*
 * Tests the share-to-remove-ads offer. When the offer is on, the forecast menu shows Share. That
 * opens a preview screen with the screenshot, whose button starts a chooser carrying the
 * screenshot URI. Once the chooser reports a chosen target, ads are hidden and the end of the
 * ad-free day is stored. Without the offer the menu item is hidden, and a share report without a
 * chosen target leaves the ads on.
 */
package com.zalmetra.italy.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.DateTimeUtils;
import com.zalmetra.italy.weather.ForecastActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void sharingTheForecastThroughTheChooserHidesTheAdsForADay() throws Exception {
        // Consent plus one saved location lets the forecast screen open directly and load.
        SettingsFacade settings = forecastReady();
        settings.setShouldShareForRemoveAds(true);
        ForecastActivity_ forecast = Robolectric.buildActivity(ForecastActivity_.class).setup().get();
        assertTrue(shareOffered(forecast));

        shadowOf(forecast).clickMenuItem(R.id.action_share);
        // The Share menu item starts the preview screen; its intent carries the screenshot URI as
        // a string extra, which is compared below with the URI handed to the share target.
        Intent preview = shadowOf(forecast).getNextStartedActivity();
        ShareActivity_ screen = Robolectric.buildActivity(ShareActivity_.class, preview).setup().get();
        ImageView shown = screen.findViewById(R.id.screenshot_preview);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        // Ads are still on before anything is shared.
        assertTrue(screen.shouldShowAds());

        screen.findViewById(R.id.share_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser wraps the actual send intent in EXTRA_INTENT; its EXTRA_STREAM must be the
        // same screenshot URI the preview got.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(preview.getStringExtra("com.zalmetra.italy.SCREENSHOT_PREVIEW_URI")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The chooser carries an IntentSender for reporting the chosen app. Firing it with a
        // chosen component copies a user picking a target. Idling the main looper lets the
        // resulting broadcast be handled before the asserts.
        IntentSender callback = chooser.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        callback.sendIntent(screen, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "com.example.chat.Send")), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.shouldShowAds());
        assertTrue(screen.isActiveSharedTimeWithoutAds());
        // The stored share time lies about a day ahead, so stored minus now must exceed one day
        // less one minute (86,400,000 − 60,000 = 86,340,000 ms); the minute absorbs the time spent
        // in the test.
        assertTrue(settings.getLastTimeSharedForProVersion() - System.currentTimeMillis()
                > DateTimeUtils.getMillisSecInDay() - 60000);
    }

    @Test
    public void withoutTheOfferOrAChosenTargetTheAdsStay() throws Exception {
        // The served settings turn the offer off, so the Share menu item must be hidden.
        standIns.serveSettings("{\"share\":{\"showShareToRemoveAds\":false}}");
        forecastReady();
        ForecastActivity_ forecast = Robolectric.buildActivity(ForecastActivity_.class).setup().get();
        assertFalse(shareOffered(forecast));

        // A share report with an empty intent has no chosen component, so the ads must stay.
        new ShareReceiver().onReceive(forecast, new Intent());
        assertTrue(forecast.shouldShowAds());
    }

    private static SettingsFacade forecastReady() {
        SettingsFacade settings = settingsFacade();
        settings.setPrivacyAccepted(true);
        Location rome = new Location("Rome");
        rome.setLatitude(41.9);
        rome.setLongitude(12.5);
        settings.saveLocation(rome);
        return settings;
    }

    private static boolean shareOffered(ForecastActivity_ forecast) {
        return ((Toolbar) forecast.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible();
    }
}
