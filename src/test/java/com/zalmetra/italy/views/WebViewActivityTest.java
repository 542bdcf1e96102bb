/*
 * Checks the three ActivityStarter helpers. One builds an intent for the in-app web screen, whose
 * WebView then loads the given address. The other two start plain ACTION_VIEW intents for an
 * external browser, one for a given address and one for the weather service's attribution page.
 */
package com.zalmetra.italy.views;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void linksOpenInTheWebScreenOrInTheBrowser() {
        // A bare Activity is enough as host; its shadow records every intent the helpers start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStarter.startWebViewActivity(host, "https://www.example.com/faq");
        Intent web = shadowOf(host).getNextStartedActivity();
        // The web screen is built from the captured intent, so the address must survive the trip
        // through the intent extras to reach the WebView.
        WebViewActivity_ screen = Robolectric.buildActivity(WebViewActivity_.class, web).setup().get();
        assertEquals("https://www.example.com/faq",
                shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());

        ActivityStarter.startExternalBrowserActivity(host, "https://www.example.com/store");
        assertBrowser("https://www.example.com/store", shadowOf(host).getNextStartedActivity());
        ActivityStarter.startPowerByDarkSkyActivity(host);
        assertBrowser("https://darksky.net/poweredby/", shadowOf(host).getNextStartedActivity());
    }

    /**
     * Any external link must be a plain ACTION_VIEW intent whose data is exactly the given
     * address.
     */
    private static void assertBrowser(String link, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }
}
