/*
 * Drives MainActivity's interstitial rules through onPlayerSwitched, onShowTask and doEndGame.
 * Shown ads are counted from log entries, and the activity's stored ad timestamps are shifted by
 * reflection instead of waiting. A third test runs the RevmobEventInterstitial custom event
 * against a recording listener to check the order of its callbacks and the thread they arrive on.
 * Each test launches its own activity.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;

import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.telnonia.app.wheel.ad.RevmobEventInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each entry logged under the InterstitialAd tag is taken as one shown ad, so the count only
     * grows within a test.
     */
    private static int shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Moves one of MainActivity's ad clocks back instead of waiting real minutes. */
    private static void minutesAgo(MainActivity activity, String field, double minutes) {
        Object data = ReflectionHelpers.getField(activity, "data");
        // The field is a millisecond timestamp: 2.1 minutes becomes now minus 126000 ms. The
        // double is multiplied before the cast so fractions of a minute survive.
        ReflectionHelpers.setField(data, field, System.currentTimeMillis() - (long) (minutes * 60 * 1000));
    }

    @Test
    public void interstitialsFollowTimeAndTaskCounts() {
        MainActivity activity = launch();
        // Right after launch no ad is due; moving the start back 2.1 minutes makes the next switch
        // show the first one.
        activity.onPlayerSwitched(0);
        assertEquals(0, shown());
        minutesAgo(activity, "startTime", 2.1);
        activity.onPlayerSwitched(1);
        assertEquals(1, shown());

        // The next one needs more than 8 tasks and 5 minutes since the last one.
        for (int i = 0; i < 9; i++) {
            activity.onShowTask();
        }
        // With 9 tasks but only 4.9 minutes since the last ad, the switch shows nothing; at 5.1
        // minutes it shows the second ad.
        minutesAgo(activity, "lastInterstitialTime", 4.9);
        activity.onPlayerSwitched(0);
        assertEquals(1, shown());
        minutesAgo(activity, "lastInterstitialTime", 5.1);
        activity.onPlayerSwitched(1);
        assertEquals(2, shown());
        // After that ad the task count starts over: 8 new tasks are too few even with 6 minutes
        // passed, although 17 have been shown in all.
        for (int i = 0; i < 8; i++) {
            activity.onShowTask();
        }
        minutesAgo(activity, "lastInterstitialTime", 6);
        activity.onPlayerSwitched(0);
        assertEquals(2, shown());
    }

    @Test
    public void endOfGameShowsAnInterstitialWhenNoneWasShown() {
        MainActivity activity = launch();
        activity.onPlayerSwitched(0);
        // The first game end shows an ad because none was shown yet; the second leaves the count
        // at 1.
        activity.doEndGame();
        assertEquals(1, shown());
        activity.onPlayerSwitched(1);
        activity.doEndGame();
        assertEquals(1, shown());
    }

    @Test
    public void revmobCustomEventLoadsAndShowsOnTheMainThread() {
        MainActivity activity = launch();
        List<String> events = new ArrayList<>();
        CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
            private void add(String event) {
                // Callbacks delivered off the main looper get a suffix, so the list assertions
                // also fail when a callback arrives on the wrong thread.
                events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
            }

            public void onAdLoaded() {
                add("loaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                add("failed " + errorCode);
            }

            public void onAdOpened() {
                add("opened");
            }

            public void onAdClosed() {
                add("closed");
            }

            public void onAdClicked() {
                add("clicked");
            }

            public void onAdLeftApplication() {
                add("left");
            }
        };
        RevmobEventInterstitial interstitial = new RevmobEventInterstitial();
        // The trailing arguments are left null; idle() runs the posted work before the events are
        // checked.
        interstitial.requestInterstitialAd(activity, listener, null, null, null);
        idle();
        assertEquals(List.of("loaded"), events);
        interstitial.showInterstitial();
        idle();
        assertEquals(List.of("loaded", "opened", "closed"), events);
    }
}
