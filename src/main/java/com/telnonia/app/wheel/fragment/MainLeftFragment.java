/*
 * Left-pane variant of the main menu that inflates its own layout and wires only the levels, tasks
 * and password buttons, reusing MainFragment's onClick checks.
 */
package com.telnonia.app.wheel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonia.app.wheel.R;

public class MainLeftFragment extends MainFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment_left, container, false);
		
		assert v!= null;
		
		v.findViewById(R.id.levelsButton).setOnClickListener(this);
		v.findViewById(R.id.tasksButton).setOnClickListener(this);
		v.findViewById(R.id.passButton).setOnClickListener(this);	
		
		return v;
	}
}
