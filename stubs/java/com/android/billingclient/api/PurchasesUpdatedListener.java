/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), which no
 * reachable registry serves: the listener that hears how a purchase flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
