/*
 * Wraps a single AdMob interstitial behind the InterstitialProvider contract. load creates the ad
 * lazily from the activity and asks for a fill only when none is ready. show displays a ready ad
 * and then drops the reference, so the next load builds a fresh InterstitialAd. isLoaded and show
 * both require a non-null, loaded ad, so they return false before load or after destroy.
 */
package com.telnonia.app.wheel.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telnonia.app.wheel.R;

public class AdmobInterstitialProvider implements InterstitialProvider {

    private InterstitialAd mInterstitialAd;

    public AdmobInterstitialProvider() {
    }

    @Override
    public void load(Activity context) {
        if (context != null) {
            // Create the InterstitialAd and set the adUnitId.
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            }

            // Skipping the request when an ad is already loaded keeps repeated load calls from
            // replacing a ready ad.
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = AdUtils.creatAdRequest();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public boolean show(Activity context) {
        boolean loaded;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // Dropping the shown ad makes isLoaded false until load builds a new one.
            mInterstitialAd = null;
            loaded = true;
        } else {
            loaded = false;
        }

        return loaded;
    }

    @Override
    public void destroy() {
        this.mInterstitialAd = null;
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
}
