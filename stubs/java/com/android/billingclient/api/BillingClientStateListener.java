/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), which no
 * reachable registry serves: a listener the billing client calls when its connection is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
