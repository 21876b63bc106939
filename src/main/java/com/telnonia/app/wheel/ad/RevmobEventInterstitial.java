/*
 * Adapts RevMob fullscreen ads to AdMob's custom event interstitial mediation. Every instance
 * delegates to one static RevmobListener, so the created ad, the stored context and the loaded
 * flag persist across mediation requests, and the newest request's listener gets all callbacks.
 * start makes sure a RevMob session exists, then either creates a fullscreen ad or reports the one
 * already loaded. RevMob callbacks update the flag and are forwarded to AdMob on the main thread
 * through a shared Handler. show displays the ad and clears it, so the next request creates
 * another.
 */
package com.telnonia.app.wheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.telnonia.app.wheel.WheelApplication;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevmobEventInterstitial implements CustomEventInterstitial {

    /**
     * Shared by all instances, so a request can reuse an ad loaded for an earlier instance.
     */
    private final static RevmobListener revmobListener = new RevmobListener();
    /**
     * Posting through this main-looper Handler runs each forwarded AdMob listener call on the main
     * thread, whatever thread the RevMob callback came from.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener,
                                      final String s, final MediationAdRequest mediationAdRequest, final Bundle bundle) {
        revmobListener.start(context, listener);
    }

    @Override
    public void showInterstitial() {
        revmobListener.show();
    }

    @Override
    public void onDestroy() {
        revmobListener.onDestroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public static class RevmobListener extends RevMobAdsListener {

        private RevMobFullscreen revmobInterstitial;
        private Context context;
        private CustomEventInterstitialListener listener;
        /**
         * True from onRevMobAdReceived until a failed load or a dismissal; start reuses the
         * current ad only while it is set.
         */
        private boolean revmodAdLoaded;

        public void start(final Context context,
                          final CustomEventInterstitialListener listener) {
            // The context comes first, so the session starts with the current activity, and the
            // newest request's listener hears of this ad's events.
            this.context = context;
            this.listener = listener;
            // The session is started at most once. Until its callback sets the flag,
            // createInterstitial returns null, and the request fails.
            if (!RevmobSession.isStarted()) {
                RevmobSession.start(getActivity());
            }

            // A new fullscreen ad is created when none exists (none yet, or cleared after show) or
            // the last one is not loaded; otherwise AdMob is told at once that the cached ad is
            // ready.
            if (revmobInterstitial == null || !revmodAdLoaded) {
                revmobInterstitial = RevmobSession.createInterstitial(getActivity(), this);
                if (revmobInterstitial == null) {
                    // Failing through the normal callback clears the flag and the context and
                    // posts onAdFailedToLoad with no fill to AdMob.
                    onRevMobAdNotReceived("Session not started");
                }
            } else {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onRevMobAdReceived() {
            // Set before posting, so isLoaded is already true when the posted onAdLoaded reaches
            // AdMob.
            revmodAdLoaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded();
                }
            });
        }

        @Override
        public void onRevMobAdNotReceived(String message) {
            revmodAdLoaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
            // Clearing the context makes getActivity return null, so isLoaded stays false until
            // the next start supplies a context.
            context = null;
        }

        @Override
        public void onRevMobAdClicked() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked();
                    listener.onAdLeftApplication();
                }
            });
        }

        @Override
        public void onRevMobAdDisplayed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened();
                }
            });
        }

        @Override
        public void onRevMobAdDismissed() {
            // With the flag cleared, the next start creates a new ad instead of reporting this
            // one.
            revmodAdLoaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed();
                }
            });
        }

        public boolean isLoaded() {
            // Ready needs a current activity, a created ad and the received flag; if any is
            // missing, show displays nothing.
            return getActivity() != null && revmobInterstitial != null && revmodAdLoaded;
        }

        public void show() {
            if (isLoaded()) {
                revmobInterstitial.show();
                // Dropping the shown ad forces the next start to create a new one, even though the
                // flag stays true until dismissal.
                revmobInterstitial = null;
            }
            // The context is cleared whether or not anything was shown, so isLoaded stays false
            // until start runs again.
            context = null;
        }

        public void onDestroy() {
        }

        private Activity getActivity() {
            // Looks up the current activity through the stored context's application, which must
            // be a WheelApplication or the cast throws; returns null once the context has been
            // cleared.
            return context == null ? null : ((WheelApplication) context.getApplicationContext()).getCurrentActivity();
        }
    }
}
