/*
 * Builds an AdRequest with no extra options set; each interstitial load uses one.
 */
package com.telnonia.app.wheel.ad;

import com.google.android.gms.ads.AdRequest;

public class AdUtils {

    public static AdRequest creatAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

}
