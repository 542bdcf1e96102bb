/*
 * Tests the pro subscription screen: the prices it shows once billing answers, purchase flows that
 * end without payment, and how close behaves depending on the OPENED_FROM extra. With
 * "AfterPrivacy", close finishes and continues to the forecast; with "RemoveAds", close only
 * finishes.
 */
package com.zalmetra.italy.pro;

import android.content.Intent;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.weather.ForecastActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static com.zalmetra.italy.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void showsPricesBuyingEndsUnpaidAndCloseGoesOnToTheForecast() throws Exception {
        Intent intent = new Intent().putExtra("com.zalmetra.italy.OPENED_FROM", "AfterPrivacy");
        ProActivity_ screen = Robolectric.buildActivity(ProActivity_.class, intent).setup().get();
        TextView month = screen.findViewById(R.id.text_trial);
        TextView year = screen.findViewById(R.id.price);
        // Prices arrive asynchronously from billing; the yearly price view stays empty until then,
        // so its text length is the signal to proceed.
        await(() -> year.getText().length() > 0);
        assertEquals("then €2.99 per month", month.getText().toString());
        assertEquals("€19.99", year.getText().toString());

        // Both purchase buttons start a billing flow that ends cancelled; waiting for exactly two
        // "cancelled" logs under the BillingManager tag proves each flow ran and ended, and the
        // screen must stay open afterwards.
        screen.findViewById(R.id.btnMonth).performClick();
        screen.findViewById(R.id.year_subscription).performClick();
        await(() -> ShadowLog.getLogsForTag("BillingManager").stream()
                .filter(log -> log.msg.contains("cancelled")).count() == 2);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ForecastActivity_.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeOpenedFromTheMenuOnlyLeaves() {
        // "RemoveAds" marks a visit from the menu, so close returns to the caller and no next
        // screen is started.
        Intent intent = new Intent().putExtra("com.zalmetra.italy.OPENED_FROM", "RemoveAds");
        ProActivity_ screen = Robolectric.buildActivity(ProActivity_.class, intent).setup().get();
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
