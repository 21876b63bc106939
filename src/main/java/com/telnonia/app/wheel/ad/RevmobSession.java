/*
 * Holds one process-wide RevMob session in static state. start begins the session with a shared
 * listener, and that listener's callbacks set or clear the started flag. createInterstitial
 * returns null until the flag is true, so callers must handle a null ad. A failed start clears the
 * flag, which lets a later caller try starting again.
 */
package com.telnonia.app.wheel.ad;

import android.app.Activity;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevmobSession extends RevMobAdsListener {

    private static RevMob revMob;
    private static boolean revmobSessionStarted;
    private static RevMobAdsListener sessionListener = new Listener();

    public static void start(final Activity context) {
        revMob = RevMob.startWithListener(context, sessionListener);
        revMob.setUserAgeRangeMin(13);
    }

    public static RevMobFullscreen createInterstitial(final Activity context,
                                                      final RevMobAdsListener listener) {
        // The flag, not revMob, controls creation: revMob is assigned as soon as start returns,
        // while the flag waits for a session callback.
        return revmobSessionStarted ? revMob.createFullscreen(context, listener) : null;
    }

    public static boolean isStarted() {
        return revmobSessionStarted;
    }

    /**
     * Both started callbacks set the flag, and a not-started callback clears it, so
     * RevmobListener.start calls start again on its next request.
     */
    public static class Listener extends RevMobAdsListener {
        @Override
        public void onRevMobSessionIsStarted() {
            super.onRevMobSessionIsStarted();
            revmobSessionStarted = true;
        }

        @Override
        public void onRevMobSessionNotStarted(String message) {
            revmobSessionStarted = false;
            super.onRevMobSessionNotStarted(message);
        }

        @Override
        public void onRevMobSessionStarted() {
            super.onRevMobSessionStarted();
            revmobSessionStarted = true;
        }
    }

}
