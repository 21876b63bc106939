/*
 * Edit fragment that also keeps a group id across recreation. It restores the id before the model
 * so that createNewModel can read it.
 */
package com.telnonia.app.fragments;

import android.os.Bundle;

import com.telnonia.app.AbstractModel;

public abstract class MMobileExpandableEditFragment<T extends AbstractModel> extends MMobileEditFragment<T> {

	private static final String GROUP_ID_KEY = "groupEventId";
	public long groupId;

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			long tmpId = savedInstanceState.getLong(GROUP_ID_KEY, 0);
			// Only positive ids are restored, and zero is never written, so a zero id leaves the
			// field unchanged.
			if (tmpId > 0) {
				this.groupId = tmpId;
			}

		}
		super.initData(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("fake", 1);
		if (groupId != 0) {
			outState.putLong(GROUP_ID_KEY, groupId);
		}
		super.onSaveInstanceState(outState);
	}
}
