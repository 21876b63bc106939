/* Stand-in for the ad SDK, which no registry here serves: it loads no ads and shows nothing, it only logs. */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
