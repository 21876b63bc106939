/* Stand-in for the ad SDK, which no registry here serves: it loads no ads and shows nothing, it only logs. */
package com.revmob;

import android.app.Activity;

import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * The session starts at once; every fullscreen ad asked for is received at once.
 */
public final class RevMob {
    private int userAgeRangeMin;

    private RevMob() {
    }

    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener) {
        RevMob revMob = new RevMob();
        listener.onRevMobSessionIsStarted();
        return revMob;
    }

    public void setUserAgeRangeMin(int userAgeRangeMin) {
        this.userAgeRangeMin = userAgeRangeMin;
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        RevMobFullscreen fullscreen = new RevMobFullscreen(listener);
        listener.onRevMobAdReceived();
        return fullscreen;
    }
}
