/*
 * Spinner whose public programmatic flag is true after setDefaultSelection and false after
 * setSelection, so item listeners can tell default selections from others.
 */
package com.telnonia.app.helpers;

import android.content.Context;
import android.widget.Spinner;

public class MMobileSpinner extends Spinner {
	public boolean programmatic = false;

	public MMobileSpinner(Context context) {
		super(context);
	}

	public void setDefaultSelection(int position) {
		programmatic = true;
		super.setSelection(position);
	}

	@Override
	public void setSelection(int position) {
		programmatic = false;
		super.setSelection(position);
	}
}
