/*
 * Sends a POST to the users resource with the new account's username, email, password and names,
 * after storing the username and password in the default shared preferences under "user" and
 * "pass". If the fragment has no activity, nothing is stored or sent. The server's reply goes to
 * the fragment's result receiver.
 */
package com.telnonia.app.wheel.rest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telnonia.app.rest.RestHelper;
import com.telnonia.app.rest.RestResponderFragment;
import com.telnonia.app.rest.RestVerb;

public class CloudUserFragment extends RestResponderFragment {
	@Override
	protected void onSuccess(String body) {
		
	}

	public void createUser(String userName, String email, String password, String firstName, String lastName) {
		Bundle extras = new Bundle();
		extras.putString("username", userName);
		extras.putString("email", email);
		extras.putString("password", password);
		extras.putString("firstName", firstName);
		extras.putString("lastName", lastName);
		
		Activity activity = getActivity();
		if (activity != null) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			edit.putString("user", userName);
			edit.putString("pass", password);
			edit.apply();
			
			RestHelper.callService(getActivity(), getResultReceiver(), RestVerb.POST, Resources.USERS, extras);
		}
	}
}
