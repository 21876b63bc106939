/*
 * Contract for fragments that handle Back and may ask for confirmation.
 */
package com.telnonia.app.fragments;

public interface TruthDareFragment {
	public boolean onBackPressed();

	public int getMainFragmentId();

	boolean isConfirmationNeeded();

}
