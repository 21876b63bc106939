/*
 * Inflates a text view and fills it with message. It saves message in the instance state, so a
 * recreated fragment shows the same text.
 */
package com.telnonia.app.wheel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonia.app.wheel.R;

/**
 * Shows a help text beside a setup screen. message is set before the fragment is shown.
 */
public class HelpFragment extends BaseFragment {
	private static final String MESSAGE_KEY = "helpMessage";

	public String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A message set by the caller takes precedence over the saved one.
		if (savedInstanceState != null && message == null) {
			message = savedInstanceState.getString(MESSAGE_KEY);
		}
		TextView v = (TextView) inflater.inflate(R.layout.help_fragment, container, false);
		v.setText(message);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(MESSAGE_KEY, message);
		super.onSaveInstanceState(outState);
	}
}
