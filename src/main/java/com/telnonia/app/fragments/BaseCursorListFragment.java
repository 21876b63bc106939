package com.telnonia.app.fragments;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.telnonia.app.AbstractModel;

/**
 * Cursor-specific hooks used by AbstractCursorListFragment.
 */
public interface BaseCursorListFragment<T extends AbstractModel> extends BaseListFragment<T>{

    /**
     * The base adapter that will be responsible to fill our listview
     */
    public CursorAdapter createAdapter();

    /**
     * The loader that will be responsible to load data for the default
     * {@link AbstractCursorListFragment#onCreateLoader(int, android.os.Bundle)} implementation
     */
    public Loader<Cursor> createDataLoader(String filter, long[] excludedIds);

    public T getModel(Cursor cursor);


}
