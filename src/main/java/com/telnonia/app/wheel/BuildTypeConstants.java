/*
 * Exposes the build's debug flag to classes implementing this interface.
 */
package com.telnonia.app.wheel;

public interface BuildTypeConstants {
    public boolean DEBUG = BuildConfig.DEBUG;
}
