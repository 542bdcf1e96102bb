package com.zalmetra.italy.billing;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The product ids sold in the app.
 */
public final class BillingConstants {

    public static final String SKU_MONTH = "3dtrial.1month";

    public static final String SKU_YEAR = "12months";

    private BillingConstants() {
    }

    /**
     * Only subscriptions are sold, so every other billing type has no SKUs.
     */
    public static List<String> getSkuList(String billingType) {
        if (BillingClient.SkuType.SUBS.equals(billingType)) {
            return Arrays.asList(SKU_MONTH, SKU_YEAR);
        }
        return Collections.emptyList();
    }
}
