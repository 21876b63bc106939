/* Stand-in for the ad SDK, which no registry here serves: it loads no ads and shows nothing, it only logs. */
package com.revmob.ads.interstitial;

import android.util.Log;

import com.revmob.RevMobAdsListener;

/**
 * show() logs, then reports the ad displayed and dismissed.
 */
public final class RevMobFullscreen {
    private final RevMobAdsListener listener;

    public RevMobFullscreen(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void show() {
        Log.i("RevMobFullscreen", "Fullscreen ad shown");
        listener.onRevMobAdDisplayed();
        listener.onRevMobAdDismissed();
    }
}
