/*
 * Checks how the base activity turns purchase lists into its subscription flag, using the settings
 * screen as a concrete BaseActivity. Purchases are built from a JSON body holding only a
 * productId, with an empty second argument.
 */
package com.zalmetra.italy.base;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.settingscreen.SettingsActivity_;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.zalmetra.italy.StandIns.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aPaidSubscriptionHidesTheAds() throws Exception {
        // The purchase is owned before the screen is built, and the ads flag is awaited since the
        // answer can arrive after setup.
        BillingClient.OWNED_PURCHASES.add(purchase("12months"));
        BaseActivity screen = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        await(() -> !screen.shouldShowAds());
    }

    @Test
    public void knownSkusSubscribeAnEmptyListClearsAndUnknownSkusLeaveTheState() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // The sequence shows that "3dtrial.1month" and "12months" set the flag, an empty list
        // clears it, a list of only unknown SKUs leaves it as it was, and one known SKU among
        // unknown ones sets it.
        screen.onPurchasesUpdated(Arrays.asList(purchase("3dtrial.1month")));
        assertTrue(screen.isSubscriptionActive);
        screen.onPurchasesUpdated(Arrays.asList(purchase("other")));
        assertTrue(screen.isSubscriptionActive);
        screen.onPurchasesUpdated(Collections.emptyList());
        assertFalse(screen.isSubscriptionActive);
        screen.onPurchasesUpdated(Arrays.asList(purchase("other")));
        assertFalse(screen.isSubscriptionActive);
        screen.onPurchasesUpdated(Arrays.asList(purchase("other"), purchase("12months")));
        assertTrue(screen.isSubscriptionActive);
    }

    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"productId\":\"" + sku + "\"}", "");
    }
}
