/*
 * Flavor constants: the provider authority reuses the application id, and fantasy is disabled.
 */
package com.telnonia.app.wheel;

public interface FlavourConstants {
    public String PROVIDER_NAME = BuildConfig.APPLICATION_ID;
    public boolean FANTASY_ENABLED = false;
    public String MOPUB_INTERSTITIAL = "YOUR_MOPUB_INTERSTITIAL_ID";

}
