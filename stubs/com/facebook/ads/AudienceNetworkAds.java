/*
 * Stand-in for Facebook's Audience Network SDK entry point (ad services are not rebuilt here):
 * initialising it does nothing, and the app's process is never the SDK's own ads process.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
