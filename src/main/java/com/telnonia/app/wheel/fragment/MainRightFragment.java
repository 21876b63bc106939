/*
 * Right-pane variant of the main menu that inflates its own layout and registers only the play and
 * exit buttons, so their taps run through MainFragment's onClick checks.
 */
package com.telnonia.app.wheel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonia.app.wheel.R;

public class MainRightFragment extends MainFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment_right, container, false);
		
		assert v!= null;
		
		v.findViewById(R.id.playButton).setOnClickListener(this);
		v.findViewById(R.id.exitButton).setOnClickListener(this);	
		
		return v;
	}
}
