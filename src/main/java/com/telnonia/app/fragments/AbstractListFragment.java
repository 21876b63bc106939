/*
 * Base list fragment that loads rows through the LoaderManager under a single loader id, shows an
 * optional filter box, and sends row clicks and menu actions either to a detail edit fragment or,
 * in pick mode, back to a target fragment. Selection, search visibility and the disabled flag are
 * written to the instance-state bundle and restored in onActivityCreated, which also builds the
 * adapter and starts the first load. executeLoader chooses loadWithFilter when the search box is
 * visible and loadAll otherwise. Subclasses supply the layout, the adapter and the
 * LoaderCallbacks. Deletes run an AsyncDeleteTask whose outcome comes back in onFinished or
 * onCanceled tagged with DELETE_TASK_ID.
 */
package com.telnonia.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.R;
import com.telnonia.app.async.AsyncDeleteTask;
import com.telnonia.app.async.AsyncTaskListener;

abstract class AbstractListFragment<T extends AbstractModel, C> extends MMobileBaseListFragment
        implements BaseListFragment<T>, LoaderManager.LoaderCallbacks<C> {

    /**
     * Item ids for the row context menu that AbstractCursorListFragment builds and handles.
     */
    protected static final int MENU_ITEM_EDIT = Menu.FIRST;

    protected static final int MENU_ITEM_DELETE = Menu.FIRST + 1;

    /**
     * The only loader id used here. Both initLoader and restartLoader use it, so a restart
     * replaces the previous query.
     */
    protected static final int LOADER_LOADING = 0;

    /**
     * Tags delete tasks so onFinished and onCanceled can tell their results from those of other
     * task ids.
     */
    private static final int DELETE_TASK_ID = 2;

    protected static final String SEARCH_KEY = "searchKey";

    protected static final String SELECTED_POSITION = "selectedPos";

    protected static final String SELECTED_ID = "selectedId";

    /**
     * Taken from the layout at R.id.filter. The layout from getContentView must contain that view,
     * because the listener is attached to it unconditionally.
     */
    private EditText filter;

    /**
     * Null whenever no loading dialog is showing, because hideProgressDialog clears it.
     */
    protected ProgressDialog progress;

    /**
     * Set at the end of onActivityCreated. enableList and disableList touch the ListView only
     * after that point.
     */
    protected boolean loaded;

    protected String progress_loading_message;

    protected boolean searchVisible;

    /**
     * -1 and INVALID_POSITION both mean that no row is selected.
     */
    protected int selectedPosition = ListView.INVALID_POSITION;
    protected long selectedId = -1;

    /**
     * When true, a row click returns its id to the target fragment and removes this fragment
     * instead of opening the editor.
     */
    public boolean pickValueAction;

    /**
     * Passed to createDataLoader so these ids are left out of the list.
     */
    public long[] excludedIds;

    protected boolean listDisabled;


    /**
     * The filter watcher restarts the loader on every edit, but only while searchVisible is true.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getContentView(), container, false);
        filter = (EditText) v.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (searchVisible) {
                    // Uses a restart so each keystroke replaces the running query; initLoader
                    // would keep the cached result for the same id.
                    loadWithFilter(editable, true);
                }
            }
        });
        // Uses the field's current value. A value saved in the bundle is applied later, in
        // onActivityCreated.
        v.findViewById(R.id.filter).setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            searchVisible = savedInstanceState.getBoolean(SEARCH_KEY, false);
            filter.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
            selectedId = savedInstanceState.getLong(SELECTED_ID, -1);
            // The default of -1 equals ListView.INVALID_POSITION.
            selectedPosition = savedInstanceState.getInt(SELECTED_POSITION, -1);
            listDisabled = savedInstanceState.getBoolean("listDisabled",false);
        }
        setHasOptionsMenu(true);
        Resources res = getResources();
        progress_loading_message = res.getString(R.string.progress_loading);
        // The adapter must exist before onFragmentCreate starts the loader, because onLoadFinished
        // swaps the cursor into it.
        setAdapter();
        registerForContextMenu(getListView());
        onFragmentCreate(savedInstanceState);
        // In pick mode the fragment is retained across configuration changes together with its
        // fields.
        if (pickValueAction) {
            setRetainInstance(true);
        }
        // Single choice mode lets setItemChecked highlight one row and clear it later.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if(listDisabled){
            getListView().setEnabled(false);
        }
        loaded = true;
    }

    /**
     * By default starts the loader with initLoader, so a loader that already exists hands back its
     * last result instead of querying again. Subclasses can override this to load differently.
     */
    protected void onFragmentCreate(Bundle savedInstanceState) {
        LoaderManager.enableDebugLogging(false);
        executeLoader(false);

    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SEARCH_KEY, searchVisible);
        outState.putLong(SELECTED_ID, selectedId);
        outState.putInt(SELECTED_POSITION, selectedPosition);
        outState.putBoolean("listDisabled",listDisabled);
        super.onSaveInstanceState(outState);
    }

    /**
     * R.id.itemSearch must be in the menu; R.menu.list_menu is inflated by
     * MMobileBaseListFragment. Other items are adjusted only while a detail edit fragment is
     * shown: if it is dirty, search, add and delete are hidden, and delete stays hidden while the
     * list is empty.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        if (searchVisible) {
            itemSearch.setTitle(R.string.item_hide_search);
            itemSearch.setIcon(R.drawable.ic_menu_search_clear);
        } else {
            itemSearch.setTitle(R.string.item_search);
            itemSearch.setIcon(R.drawable.ic_menu_search);
        }
        MenuItem itemAdd = null;
        if (isAddEnabled()) {
            itemAdd = menu.findItem(R.id.itemAdd);
        }
        if(itemAdd != null){
            itemAdd.setVisible(true);
        }
        MMobileEditFragment<T> f = getDetailFragment();
        if(f != null){
            MenuItem itemDel = null;
            if (isDeleteEnabled()) {
                itemDel = menu.findItem(R.id.itemDelete);
            }
            boolean dirty = f.isDirty();
            itemSearch.setVisible(!dirty);
            if (itemAdd != null) {
                itemAdd.setVisible(!dirty);
            }
            if(itemDel != null){
                itemDel.setVisible(false);
                Object adapter = getListAdapter();
                if (adapter != null) {
                    // An adapter that is not a ListAdapter is cast to ExpandableListAdapter, so
                    // only these two kinds are handled.
                    if (ListAdapter.class.isAssignableFrom(adapter.getClass())) {
                        if (!((ListAdapter) adapter).isEmpty()) {
                            itemDel.setVisible(dirty ? false : true);
                        }
                    } else {
                        if (!((ExpandableListAdapter) adapter).isEmpty()) {
                            itemDel.setVisible(dirty ? false : true);
                        }
                    }
                }
            }
        }
    }


    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.itemAdd) {
            // Unchecks the old row before its position is cleared, because the position is lost
            // after the reset.
            if(selectedPosition > ListView.INVALID_POSITION) {
                getListView().setItemChecked(selectedPosition, false);
            }
            selectedId = -1;
            selectedPosition = ListView.INVALID_POSITION;
            addNew();
            result = true;
        } else if (item.getItemId() == R.id.itemDelete) {
            // Acts only when a row with a positive id is selected, but the item counts as handled
            // either way.
            if(selectedId > 0){
                selectedPosition = ListView.INVALID_POSITION;
                delete(selectedId);
                selectedId = -1;
                getListView().setSelected(false);
            }
            result = true;
        } else if (item.getItemId() == R.id.itemSearch) {
            TextView filter = (TextView) getActivity().findViewById(R.id.filter);
            if (filter.getVisibility() == View.VISIBLE) {
                // The text is cleared while searchVisible is still true, so the watcher restarts
                // the loader with an empty filter and the full list returns before the box is
                // hidden.
                filter.setText("");
                filter.setVisibility(View.GONE);
                searchVisible = false;
            } else {
                filter.setVisibility(View.VISIBLE);
                searchVisible = true;
            }
            // Makes onPrepareOptionsMenu run again so the search item's title and icon match the
            // new state.
            getActivity().supportInvalidateOptionsMenu();
            result = true;
        } else if (item.getItemId() == R.id.itemSave) {
            // Save and Cancel are handled only in dual-pane layouts; otherwise the method returns
            // false.
            if (isDual()) {
                MMobileEditFragment<T> f = getDetailFragment();
                f.onSave();
                result = true;
            }
        } else if (item.getItemId() == R.id.itemCancel) {
            if (isDual()) {
                MMobileEditFragment<T> f = getDetailFragment();
                f.onCancel();
                result = true;
            }
        } else {
            // In dual pane, any other item goes to the detail fragment.
            if (isDual() && getDetailFragment() != null){
                result = getDetailFragment().onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Dismisses the loading dialog so it does not stay on screen after the fragment stops.
     */
    public void onStop() {
        if (progress != null && progress.isShowing()) {
            hideProgressDialog();
        }
        super.onStop();
    }

    /**
     * Records the selection first, so the options menu and instance state see it. In pick mode the
     * id goes to the target's onActivityResult as the "pick_result" extra with RESULT_OK. The
     * fragment is then removed even when there is no target.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedId = id;
        selectedPosition = position;
        if (pickValueAction) {
            Fragment f = getTargetFragment();
            if (f != null) {
                Intent i = new Intent();
                i.putExtra("pick_result", id);
                f.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            switchEditFragment(id);
        }
    }

    /**
     * After a delete, a dual-pane layout clears the detail panel and onAfterDelete runs. Returns
     * true only for DELETE_TASK_ID.
     */
    public boolean onFinished(int taskId, Object result) {
        boolean processed = false;
        switch (taskId) {
            case DELETE_TASK_ID:
                if (isDual()) {
                    emptyFragment();
                }
                onAfterDelete();
                processed = true;
                break;
            default:
                break;
        }
        return processed;
    }

    protected void onAfterDelete() {
        //Do nothing by default
    }

    /**
     * A cancelled delete needs no cleanup; it is only marked as handled.
     */
    public boolean onCanceled(int taskId) {
        boolean processed = false;
        switch (taskId) {
            case DELETE_TASK_ID:
                processed = true;
                break;
            default:
                break;
        }
        return processed;
    }

    /**
     * Does nothing while detached, when baseActivity is null. A null model gives an empty editor,
     * as addNew uses.
     */
    public void switchFragment(T model) {
        if (baseActivity != null) {
            MMobileEditFragment<T> detail = createNewFragment();
            detail.model = model;
            baseActivity.switchFragmentDetail(detail);
    }
    }

    public void switchEditFragment(long id) {
        switchFragment(getDataById(id));
    }

    public void addNew() {
        switchFragment(null);
    }

    public boolean isDeleteEnabled() {
        return true;
    }

    public boolean isEditEnabled() {
        return true;
    }

    public boolean isAddEnabled() {
        return true;
    }

    /**
     * The host activity must implement AsyncTaskListener, or the cast throws. The model is looked
     * up by id before the confirmation is shown.
     */
    public void delete(final long id) {
        new AsyncDeleteTask(DELETE_TASK_ID, getActivity(), (AsyncTaskListener) getActivity()).executeWithConfirmation(getDataById(id));
    }

    /**
     * The "filter" key is read by AbstractCursorListFragment.onCreateLoader. Unlike loadAll, this
     * shows no progress dialog.
     */
    protected void loadWithFilter(Editable s, boolean restart) {
        Bundle args = new Bundle();
        args.putString("filter", s.toString());
        LoaderManager lm = getLoaderManager();
        if (restart) {
            lm.restartLoader(LOADER_LOADING, args, this);
        } else {
            lm.initLoader(LOADER_LOADING, args, this);
        }
    }

    public void executeLoader(boolean restart){
        if (searchVisible) {
            loadWithFilter(filter.getEditableText(), restart);
        } else {
            loadAll(restart);
        }
    }

    /**
     * Returns null when detached or when the detail container holds anything other than an edit
     * fragment, such as the blank fragment put there by emptyFragment.
     */
    private MMobileEditFragment<T> getDetailFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager == null){
            return null;
        }
        Fragment f = fragmentManager.findFragmentById(getDetailFragmentId());
        if (f instanceof MMobileEditFragment) {
            return (MMobileEditFragment<T>)f;
        } else {
            return null;
        }
    }

    protected abstract int getContentView();

    /**
     * Only one dialog is shown at a time, and none while detached. The user can cancel it.
     */
    protected void showProgressDialog(String message) {
        if (progress == null || !progress.isShowing()) {
            if(getActivity() != null){
                progress = new ProgressDialog(getActivity());
                progress.setMessage(message);
                progress.setCancelable(true);
                progress.show();
            }
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog create a new dialog.
     */
    protected void hideProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    protected abstract void setAdapter();


    /**
     * In dual pane, replaces the detail container with a plain Fragment. getDetailFragment then
     * returns null, so onPrepareOptionsMenu skips the edit-related items.
     */
    public void emptyFragment() {
        if(selectedPosition > ListView.INVALID_POSITION) {
            getListView().setItemChecked(selectedPosition, false);
        }
        selectedId = -1;
        selectedPosition = ListView.INVALID_POSITION;
        if (isDual()) {
            getListView().setSelected(false);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment f = new Fragment();
        transaction.replace(getDetailFragmentId(), f);
        transaction.commit();
    }
    }


    /**
     * The dialog is closed in onLoadFinished or onLoaderReset, or in onStop. The loader is started
     * only while the fragment is attached to an activity.
     */
    public void loadAll(boolean restart) {
        showProgressDialog(progress_loading_message);
        if(getActivity() != null){
            LoaderManager lm = getLoaderManager();
            if (restart) {
                lm.restartLoader(LOADER_LOADING, null, this);
            } else {
                lm.initLoader(LOADER_LOADING, null, this);
            }
        }
    }

    /**
     * Standard deletion profile.
     *
     * @param id       id to delete
     * @param callback custom result callback
     */
    public void delete(long id, AsyncDeleteTask.CallbackListener callback) {
        // Same as delete(long) but also hands the callback to the task.
        new AsyncDeleteTask(DELETE_TASK_ID, getActivity(), (AsyncTaskListener) getActivity(), callback).executeWithConfirmation(getDataById(id));
    }

    /**
     * The flag is kept even before the view exists. The ListView is changed only once loaded is
     * set.
     */
    public void enableList() {
        listDisabled = false;
        if(loaded){
            getListView().setEnabled(true);
        }
    }

    /**
     * Failures to reach the ListView are logged, not thrown.
     */
    public void disableList() {
        listDisabled = true;
        if(loaded){
            try{
                getListView().setEnabled(false);
            }catch (Exception e){
                Log.e("LIST",e.getMessage(),e);
            }
        }
    }
}
