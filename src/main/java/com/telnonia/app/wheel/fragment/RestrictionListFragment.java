/*
 * Lists restrictions by name from RestrictionsView and supplies the hooks of
 * BaseCursorListFragment. createDataLoader filters by part of the name and leaves out the given
 * ids through QueryHelper. getModel builds a Restriction from a row, getDataById fetches one by
 * id, and createNewFragment returns a RestrictionEditFragment.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.telnonia.app.db.QueryHelper;
import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.RestrictionsView;
import com.telnonia.app.wheel.model.Restriction;

public class RestrictionListFragment extends BaseCursorListFragment<Restriction> {

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity activity = getActivity();		
		
		// Returns before setting the title if there is no activity or the fragment is detached.
		if (activity == null || isDetached()) {
			return;
		}
		
		activity.setTitle(R.string.restriction_list_title);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.restriction_list_fragment;
	}
	
	@Override
	public Loader<Cursor> createDataLoader(String filter, long[] excludedIds) {
		// Selects only _id and name, sorted by name, so getModel receives rows carrying just these
		// two columns.
		return QueryHelper.filterByParialName(getActivity(), RestrictionsView.VIEW, new String[] { "_id", "name" },
				null, filter, null, "name", excludedIds, null);
	}
	
	@Override
	public Restriction getModel(Cursor c) {
		return Restriction.createFromCursor(c);
	}
	
	@Override
	public MMobileEditFragment<Restriction> createNewFragment() {
		return new RestrictionEditFragment();
	}
	
	@Override
	public Restriction getDataById(long id) {
		return Restriction.getRestriction(getActivity(), id);
	}
}
