/* Stand-in for the ad SDK, which no registry here serves: it loads no ads and shows nothing, it only logs. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Loaded as soon as loadAd is called; show() logs and leaves it unloaded.
 */
public final class InterstitialAd {
    public static final String TAG = "InterstitialAd";
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(TAG, "Interstitial shown: " + adUnitId);
        loaded = false;
    }
}
