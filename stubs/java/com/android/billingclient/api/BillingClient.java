/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), which no
 * reachable registry serves: a plain stand-in for the store's billing service. It connects, knows
 * the app's two subscriptions, and never takes payment: every purchase flow ends cancelled.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener callbacks are posted to the main thread and never run inside the call, as with the
 * real service. Calls other than startConnection answer SERVICE_UNAVAILABLE until the connection
 * is set up and after endConnection.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * What the user owns. It starts empty and nothing in the stand-in adds to it: only a test may
     * add a Purchase, and that test must clear the list again.
     */
    public static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    /**
     * The store's catalogue: product id, type, price.
     */
    private static final String[][] CATALOGUE = {
            {"3dtrial.1month", SkuType.SUBS, "€2.99"},
            {"12months", SkuType.SUBS, "€19.99"},
    };

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The connection always succeeds.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The owned purchases of the given type, answered at once from OWNED_PURCHASES. A product
     * outside the catalogue counts as an in-app product.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : OWNED_PURCHASES) {
            String[] product = find(purchase.getSku());
            if (skuType.equals(product != null ? product[1] : SkuType.INAPP)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    /**
     * Details of the asked products that the catalogue has with the asked type; the others are
     * left out of the list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_UNAVAILABLE, null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] product = find(sku);
            if (product != null && product[1].equals(params.getSkuType())) {
                details.add(skuDetails(product));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /**
     * Returns OK when the flow starts; the flow then ends unpaid, reported to the
     * PurchasesUpdatedListener as USER_CANCELED with a null list. A product the catalogue lacks
     * (with that type) or one already owned does not start a flow.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_UNAVAILABLE;
        }
        String[] product = find(params.getSku());
        if (product == null || !product[1].equals(params.getSkuType())) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        for (Purchase purchase : OWNED_PURCHASES) {
            if (params.getSku().equals(purchase.getSku())) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        Log.d(TAG, "Purchase flow for " + params.getSku() + " ends without payment");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    private static String[] find(String sku) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The product's details as the store's JSON.
     */
    private static SkuDetails skuDetails(String[] product) {
        try {
            return new SkuDetails(new JSONObject()
                    .put("productId", product[0])
                    .put("type", product[1])
                    .put("price", product[2])
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
