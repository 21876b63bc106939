/*
 * Sets or changes a password held in default shared preferences under the key "pass". initData
 * reads the stored value. When it is missing or empty, the current-password field is hidden and
 * the new and confirmation fields become required; otherwise the current-password field is
 * required. prepareSave checks the entered current password and then that the new value matches
 * its confirmation, and it shows an alert when either check fails. save writes the new value and
 * asks the listener for the main screen.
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
import android.widget.TextView;

import com.telnonia.app.wheel.R;

public class PasswordFragment extends BaseSaveCancelFragment {
	private EditText oldPassEdit;
	private TextView oldPassText;
	private EditText newPassEdit;
	private EditText confirmPassEdit;
	
	private String oldPass;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.password_fragment, container, false);
		
		oldPassText = (TextView) v.findViewById(R.id.oldPassText);
		oldPassEdit = (EditText) v.findViewById(R.id.oldPassEdit);
		newPassEdit = (EditText) v.findViewById(R.id.newPassEdit);
		confirmPassEdit = (EditText) v.findViewById(R.id.newConfPassEdit);
		
		// When isDual() is true the description text is hidden.
		if (isDual()) {
			v.findViewById(R.id.descText).setVisibility(View.GONE);
		}
		
		return v;
	}	

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void setUIValues() {
		
	};
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		Activity activity = getActivity();
		
		if (activity != null) {
			// oldPass stays null when nothing is stored, which prepareSave uses to skip the
			// current-password check.
			oldPass = PreferenceManager.getDefaultSharedPreferences(activity).getString("pass", null);
			
			if (oldPass == null || "".equals(oldPass)) {
				oldPassText.setVisibility(View.GONE);
				oldPassEdit.setVisibility(View.GONE);
				setRequiredFields(newPassEdit, confirmPassEdit);
			} else {
				setRequiredFields(oldPassEdit);
			}
			
			activity.setTitle(R.string.password_title);
		}	
	};

	@Override
	protected boolean prepareSave() {
		Activity activity = getActivity();
		
		if (activity == null) {
			return false;
		}
		
		// With a stored password the entered current one must match it exactly; a mismatch alerts
		// and falls through to return false.
		if (oldPass != null && !oldPass.equals(oldPassEdit.getText().toString())) {
			new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.wrong_current_pass_title)
				.setMessage(R.string.wrong_current_pass_message)
				.setPositiveButton(R.string.ok, null)
				.show();
		} else {
			String newPass = newPassEdit.getText().toString();
			String confPass = confirmPassEdit.getText().toString();
		
			// The new password and its confirmation must be equal strings; any difference alerts
			// and returns false.
			if (newPass == null || !newPass.equals(confPass)) {
				new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.pass_confirmation_title)
					.setMessage(R.string.pass_confirmation_message)
					.setPositiveButton(R.string.ok, null)
					.show();
			} else {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void save() {
		Activity activity = getActivity();
		
		if (activity == null) {
			return;
		}
		
		// commit() writes synchronously, so the value is stored before the main screen is shown.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("pass", newPassEdit.getText().toString()).commit();
		
		if (gameListener != null) {
			gameListener.showMain(true);
		}
	}
	
	@Override
	public void onCancel() {
		// Cancel pops the back stack and returns to the previous screen without writing anything.
		getFragmentManager().popBackStack();
	}
}
