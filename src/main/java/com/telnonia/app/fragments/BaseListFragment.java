/*
 * Contract for list fragments. It covers the actions (show a model in the detail editor, add,
 * delete, edit by id) and accessors that mirror Fragment and ListFragment methods, so shared code
 * can use them through the interface. getDataById turns a row id into a model, createNewFragment
 * supplies the editor, and isDual reports whether a detail pane exists.
 */
package com.telnonia.app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnonia.app.AbstractModel;

public interface BaseListFragment<T extends AbstractModel> {

	
	
		// The imperative part
		
	

	void switchFragment(T model);

	void addNew();

	void delete(long id);

	void switchEditFragment(long id);

	
	// Other needed methods

	
	FragmentManager getFragmentManager();

	boolean isDeleteEnabled();

	boolean isEditEnabled();

	LoaderManager getLoaderManager();

    MMobileEditFragment<T> createNewFragment();

	Object getListAdapter();

	void emptyFragment();

	Resources getResources();

	void registerForContextMenu(View view);

    ListView getListView();

	void startActivityForResult(Intent intent, int pickRequest);

	/**
	 * Container id that isDual and the detail-fragment lookup search for.
	 */
	int getDetailFragmentId();

	void setListAdapter(ListAdapter adapter);

	void setHasOptionsMenu(boolean hasMenu);

	boolean isAddEnabled();

	T getDataById(long id);

	void startActivity(Intent intent);

	int getMainFragmentId();

    void enableList();

    void disableList();

    boolean isDual();
	
}
