/*
 * Declares an id query, a confirmation check and a back-press hook for fragments.
 */
package com.telnonia.app.wheel.fragment;

public interface WheelFragment {
	public int getMainFragmentId();
	public boolean isConfirmationNeeded();
	public boolean onBackPressed();
}
