/*
 * Tests that the privacy consent screen stands between the first launch and the rest of the app.
 * Accepting leads to the pro screen or to the forecast, depending on the showProOnStart flag in
 * the remote settings. Each test starts from a fresh StandIns rule and reads shared state through
 * settingsFacade(). It uses await to let the background settings load finish before clicking
 * accept, so the next screen is chosen with the fetched flag. The last test covers the offline
 * message and the clickable policy link.
 */
package com.zalmetra.italy.privacy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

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
        // No consent is stored yet, so launching the forecast screen starts the privacy screen
        // instead; that captured intent is used to build the screen under test.
        ForecastActivity_ launcher = Robolectric.buildActivity(ForecastActivity_.class).setup().get();
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity_.class.getName(), privacy.getComponent().getClassName());

        PrivacyPolicyActivity_ screen = Robolectric.buildActivity(PrivacyPolicyActivity_.class, privacy).setup().get();
        SettingsFacade settings = settingsFacade();
        // Remote settings load asynchronously, and a last-update time above zero marks their
        // arrival; asserting showProOnStart earlier would test only the local default.
        await(() -> settings.getLastTimeUpdatedSettings() > 0);
        assertTrue(settings.shouldShowProOnStart());

        screen.findViewById(R.id.accept).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProActivity_.class.getName(), next.getComponent().getClassName());
        // The pro screen uses this extra to decide where close leads; ProActivityTest shows that
        // "AfterPrivacy" makes close go on to the forecast.
        assertEquals("AfterPrivacy", next.getStringExtra("com.zalmetra.italy.OPENED_FROM"));
        assertTrue(settings.isPrivacyAccepted() && settings.isAnalyticsEnabled() && settings.isPersonalizeAdsEnabled());
    }

    @Test
    public void acceptOpensForecastWhenServedSettingsTurnProOnStartOff() throws Exception {
        // The stub settings body is read relative to the working directory and only its
        // showProOnStart entry is flipped. replace needs the exact text, spacing included; if it
        // does not match, the body is served unchanged and the await below times out.
        String served = new String(Files.readAllBytes(Paths.get("stubs/host/settings/settings.json")), "UTF-8");
        standIns.serveSettings(served.replace("\"showProOnStart\": true", "\"showProOnStart\": false"));
        SettingsFacade settings = settingsFacade();
        // The local flag is set to true first, so the await proves that the served false value
        // overwrote it rather than being the default.
        settings.setShowProOnStart(true);

        PrivacyPolicyActivity_ screen = Robolectric.buildActivity(PrivacyPolicyActivity_.class).setup().get();
        await(() -> !settings.shouldShowProOnStart());
        screen.findViewById(R.id.accept).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForecastActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsNoInternetAndThePolicyLinkOpensInTheBrowser() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection when it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        PrivacyPolicyActivity_ screen = Robolectric.buildActivity(PrivacyPolicyActivity_.class).setup().get();
        TextView snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.no_internet_text), snackbar.getText().toString());

        TextView description = screen.findViewById(R.id.description);
        assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
        // The description text is Spanned with URLSpans; clicking the first span must start a
        // plain ACTION_VIEW intent for the policy address, that is, an external browser.
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        links[0].onClick(description);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/privacy", browser.getDataString());
    }
}
