/*
 * Compares the typed password with the one saved in the default preferences. On a match it tells
 * the game listener to show the main screen; otherwise it shows an alert. With no saved password
 * or an empty entry, the alert is always shown.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnonia.app.wheel.R;

/**
 * Asks for the password stored under the "pass" preference before the main menu opens.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private EditText passEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_fragment, container, false);
		passEdit = (EditText) v.findViewById(R.id.passEdit);
		v.findViewById(R.id.loginButton).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// Does nothing when the fragment is detached or no game listener is set.
		if (activity == null || gameListener == null) {
			return;
		}
		String pass = PreferenceManager.getDefaultSharedPreferences(activity).getString("pass", null);
		String entered = passEdit.getText().toString();
		// The empty check means an empty entry is rejected even if an empty password were stored.
		if (pass != null && !"".equals(entered) && pass.equals(entered)) {
			gameListener.showMain(false);
		} else {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.wrong_current_pass_title)
				.setMessage(R.string.wrong_current_pass_message)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
	}
}
