/*
 * Cursor-backed list fragment that fills its adapter from the loader with id LOADER_LOADING, built
 * by the subclass's createDataLoader from the current filter text and excludedIds. A finished
 * cursor is swapped into the adapter, passed to the cursorChanged hook and closes the loading
 * dialog; a reset swaps in null. Long-pressing a row builds an edit/delete context menu titled
 * with that row's NAME, and the chosen action goes to switchEditFragment or delete with the row
 * id.
 */
package com.telnonia.app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.R;
import com.telnonia.app.db.DbConstants;

public abstract class AbstractCursorListFragment<T extends AbstractModel> extends AbstractListFragment<T, Cursor>
        implements BaseCursorListFragment<T> {

    /**
     * Created in setAdapter, which onActivityCreated calls before the first load, so the loader
     * callbacks below can use it.
     */
    protected CursorAdapter adapter;

    /**
     * The menu is built only when edit or delete is enabled. The row's cursor comes from the
     * adapter at the pressed position, so the loader's projection must include NAME for the header
     * title.
     */
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (isEditEnabled() || isDeleteEnabled()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Cursor cursor = (Cursor) adapter.getItem(info.position);
            String name = cursor.getString(cursor.getColumnIndex(DbConstants.NAME));
            menu.setHeaderTitle(name);
            if (isEditEnabled()) {
                menu.add(0, MENU_ITEM_EDIT, 0, R.string.edit);
            }
            if (isDeleteEnabled()) {
                menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete);
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // A null menu info means the menu did not come from a list row, and other items are not
        // ours, so both are left unhandled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //information about the item you long clicked on will be available
        if (info != null) {
            switch (item.getItemId()) {
                case MENU_ITEM_EDIT:
                    switchEditFragment(info.id);
                    break;
                case MENU_ITEM_DELETE:
                    delete(info.id);
                    break;
                default:
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts with no cursor until the loader delivers one, and maps only the NAME column to text1
     * of R.layout.list_item.
     */
    public CursorAdapter createAdapter() {
        return new SimpleCursorAdapter(getActivity(), R.layout.list_item, null, new String[]{DbConstants.NAME}, new int[]{R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_LOADING:
                // loadAll passes no bundle, so the filter is null then; for any other loader id
                // the method returns null.
                loader = createDataLoader(args != null ? args.getString("filter") : null, excludedIds);
                break;
            default:
                break;
        }
        return loader;
    }


    /**
     * Runs for both init and restart of LOADER_LOADING. The cursor is swapped in rather than
     * changed, so the loader keeps ownership of the old cursor.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_LOADING:
                adapter.swapCursor(data);
                cursorChanged(data);
                if (progress != null && progress.isShowing()) {
                    hideProgressDialog();
                }
                break;
            default:
                break;
        }
        // Makes onPrepareOptionsMenu run again, so the delete item reflects whether the new list
        // is empty.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Hook called after each new cursor is shown. It does nothing by default.
     */
    public void cursorChanged(Cursor c) {
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_LOADING:
                if (progress != null && progress.isShowing()) {
                    hideProgressDialog();
                }
                // Releases the adapter's reference before the loader closes the cursor.
                adapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    protected void setAdapter() {
        adapter = createAdapter();
        setListAdapter(adapter);
    }
}
