/*
 * Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no reachable registry serves: a plain
 * stand-in for the ad network that loads no ads. Showing the banner makes the activity's banner
 * view visible, hiding it removes it; interstitials are only logged.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public final class Appodeal {

    private static final String TAG = "Appodeal";

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    /**
     * The id of the view that shows the banner in the current activity's layout.
     */
    private static int bannerViewId;

    private Appodeal() {
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Log.d(TAG, "initialize: ad types " + adTypes + ", consent " + consent);
    }

    /**
     * Returns whether something was shown: for BANNER_VIEW whether the activity has the banner
     * view, for INTERSTITIAL always (it is only logged).
     */
    public static boolean show(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            View banner = activity.findViewById(bannerViewId);
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }
        Log.d(TAG, "show: ad type " + adType + " in " + activity.getClass().getSimpleName());
        return adType == INTERSTITIAL;
    }

    public static void hide(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            View banner = activity.findViewById(bannerViewId);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
    }
}
