package com.zalmetra.italy.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalmetra.italy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the billing client for one activity. Requests made before the client is connected wait
 * and run once the connection is set up; a lost connection is opened again by the next request.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = LogUtils.makeLogTag(BillingManager.class);

    /**
     * Callbacks to the activity that owns this manager.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final BillingClient mBillingClient;

    private boolean mIsServiceConnected;

    private boolean mIsConnecting;

    /**
     * Requests waiting for the connection, in the order they were made.
     */
    private final List<Runnable> mPendingRequests = new ArrayList<>();

    /**
     * Starts connecting at once. Once connected, the listener hears that setup finished and then
     * gets the purchases the user already owns.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();

        executeServiceRequest(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    /**
     * Reports the owned subscriptions, an empty list when there are none. A failed query reports
     * nothing, so the listener keeps what it knew.
     */
    public void queryPurchases() {
        executeServiceRequest(() -> {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                LogUtils.LOGE(TAG, "queryPurchases failed with response code " + result.getResponseCode());
                return;
            }
            List<Purchase> purchases = result.getPurchasesList();
            mBillingUpdatesListener.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<>());
        });
    }

    /**
     * Purchases made in the billing flow. Only a successful one reaches the listener; a cancel or
     * an error is logged.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            LogUtils.LOGD(TAG, "onPurchasesUpdated: the user cancelled the purchase flow");
        } else {
            LogUtils.LOGE(TAG, "onPurchasesUpdated got response code " + responseCode);
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(skuId)
                    .setType(billingType)
                    .build();
            int responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);
            LogUtils.LOGD(TAG, "launchBillingFlow for " + skuId + " returned " + responseCode);
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(itemType)
                    .build();
            mBillingClient.querySkuDetailsAsync(params, listener);
        });
    }

    /**
     * Ends the connection; requests still waiting for it are dropped.
     */
    public void destroy() {
        mPendingRequests.clear();
        mIsServiceConnected = false;
        mBillingClient.endConnection();
    }

    private void executeServiceRequest(Runnable request) {
        if (mIsServiceConnected) {
            request.run();
        } else {
            mPendingRequests.add(request);
            // One connection attempt at a time; later requests join the queue.
            if (!mIsConnecting) {
                startServiceConnection();
            }
        }
    }

    private void startServiceConnection() {
        mIsConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                mIsConnecting = false;
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    // Copied first, because a request may itself make another one.
                    List<Runnable> requests = new ArrayList<>(mPendingRequests);
                    mPendingRequests.clear();
                    for (Runnable request : requests) {
                        request.run();
                    }
                } else {
                    // Billing is unavailable: the waiting requests are dropped rather than kept
                    // for a connection that may never come.
                    LogUtils.LOGE(TAG, "Billing setup failed with response code " + billingResponseCode);
                    mPendingRequests.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                mIsConnecting = false;
                LogUtils.LOGD(TAG, "onBillingServiceDisconnected");
            }
        });
    }
}
