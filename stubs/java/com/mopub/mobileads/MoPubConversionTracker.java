/* Stand-in for the ad SDK, which no registry here serves: it loads no ads and shows nothing, it only logs. */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) {
        Log.i("MoPub", "App open reported for " + context.getPackageName());
    }
}
