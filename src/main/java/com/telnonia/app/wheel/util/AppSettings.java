/*
 * Holds a compile-time build flag; the private constructor blocks instantiation.
 */
package com.telnonia.app.wheel.util;

public final class AppSettings {
	
	private AppSettings() {
	}
	
	public static final boolean ADULT_VERSION = true;
}
