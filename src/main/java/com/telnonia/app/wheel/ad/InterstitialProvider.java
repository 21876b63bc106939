/*
 * Contract for an interstitial source: load ahead, check readiness, show, then release.
 */
package com.telnonia.app.wheel.ad;

import android.app.Activity;

public interface InterstitialProvider {

    void load(final Activity context);

    boolean isLoaded();

    boolean show(final Activity context);

    void destroy();

}
