package com.telnonia.app.helpers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.listeners.LoaderListener;

/**
 * A custom {@link SimpleCursorAdapter} which can select a specified item when
 * it is changed.
 */
public class LazyCursorAdapter extends SimpleCursorAdapter implements
        LoaderListener {
    protected static final String QUERY_KEY = "query";
    private int loaderId;
    private MMobileEditFragment<?> fragment;
    private MMobileSpinner spinner;
    private Long selectedId;
    private String idColumnName;

    /**
     * Creates a new lazy cursor adapter.
     * 
     * @param loaderId
     *            The Id of the used cursor loader
     * @param fragment
     *            The parent fragment
     * @param layout
     *            The layout used for each element
     * @param idColumnName
     *            The column name of the identifier column
     * @param query
     *            The query used to fill the list
     * @param from
     *            The array of values passed into {@link SimpleCursorAdapter}
     * @param to
     *            The array of views passed into {@link SimpleCursorAdapter}
     * @param spinner
     *            The parent spinner
     * @param selectedId
     *            The Id which is selected, if the adapters cursor changes
     */
    public LazyCursorAdapter(int loaderId, MMobileEditFragment<?> fragment,
            int layout, String idColumnName, String query, String[] from,
            int[] to, MMobileSpinner spinner, Long selectedId) {
        // Starts with no cursor, and rows appear once the loader delivers one. The observer flag
        // keeps the list in step with content changes.
        super(fragment.getActivity(), layout, null, from, to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        this.loaderId = loaderId;
        this.fragment = fragment;
        this.idColumnName = idColumnName;
        this.spinner = spinner;
        this.selectedId = selectedId;

        // The fields are set before the loader starts, because its callbacks into this adapter
        // read loaderId, fragment and spinner.
        Bundle params = new Bundle();
        params.putString(QUERY_KEY, query);
        fragment.executeLoader(loaderId, params, this);
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // The selection is restored only when a spinner and an id were given. The first row whose
        // id matches wins; with no match the selection is left as is.
        if (c != null && spinner != null && selectedId != null) {
            if (c.moveToFirst()) {
                int idIdx = c.getColumnIndex(idColumnName);
                do {
                    if (c.getLong(idIdx) == selectedId) {
                        // The spinner marks this as programmatic, so its listener does not report
                        // it as a user choice.
                        spinner.setDefaultSelection(c.getPosition());
                        break;
                    }
                } while (c.moveToNext());
            }
        }
    }

    @Override
    public void onLoaderFinished(Loader<Cursor> loader, Cursor data) {
        // Callbacks for other loader ids are ignored.
        if (loaderId == loader.getId()) {
            changeCursor(data);
        }
    }

    @Override
    public void onLoaderCanceled(Loader<Cursor> loader) {
        if (loaderId == loader.getId()) {
            // A cancelled load empties the list; changeCursor also closes the previous cursor.
            changeCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onLoaderCreated(int id, Bundle args) {
        // Returns null for other ids. The query string is used as a content URI with no
        // projection, selection or sort order.
        CursorLoader loader = null;
        if (loaderId == id) {
            Uri query = Uri.parse(args.getString(QUERY_KEY));
            loader = new CursorLoader(fragment.getActivity(), query, null,
                    null, null, null);
        }
        return loader;
    }

}
