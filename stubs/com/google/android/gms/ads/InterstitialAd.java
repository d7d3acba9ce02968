/*
 * Stand-in for Google Mobile Ads' InterstitialAd (ad services are not rebuilt here). It never
 * loads an ad: a load request is answered with a failed load (no fill) on the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** The ad network's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
