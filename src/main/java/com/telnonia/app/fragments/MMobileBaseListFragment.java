/*
 * List counterpart of MMobileBaseFragment. It registers as an async-task listener between onStart
 * and onStop and inflates list_menu into the options menu. It holds the host activity in
 * baseActivity from onAttach to onDetach, and caches isDual on first use.
 */
package com.telnonia.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonia.app.MMobileFragmentActivity;
import com.telnonia.app.R;

public abstract class MMobileBaseListFragment extends ListFragment
        implements MMobileFragment {

    /**
     * Null outside attach, which AbstractListFragment.switchFragment checks before replacing the
     * detail fragment.
     */
    protected MMobileFragmentActivity baseActivity;
    private Boolean dual;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState);

    @Override
    public void onStart() {
        // Registration follows super.onStart, and unregistration in onStop happens before
        // super.onStop.
        super.onStart();
        ((MMobileFragmentActivity) getActivity()).addAsyncListener(this);
    }

    @Override
    public void onStop() {
        ((MMobileFragmentActivity)getActivity()).removeAsyncListener(this);
        super.onStop();
    }

    @Override
    public boolean onFinished(int taskId, Object result) {
        return false;
    }

    @Override
    public boolean onCanceled(int taskId) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Provides the search, add, delete, save and cancel items that AbstractListFragment reads
        // by id.
        inflater.inflate(R.menu.list_menu, menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fake",1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isDual() {
        if(dual == null){
            // The first call needs an attached activity; later calls return the cached result.
            dual = getActivity().findViewById(getDetailFragmentId()) != null;
        }
        return dual;
    }

    @Override
    public void onAttach(Activity activity) {
        if(activity != null){
            // The host must be an MMobileFragmentActivity, or this cast throws.
            baseActivity = (MMobileFragmentActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        baseActivity = null;
        super.onDetach();
    }

    public abstract int getDetailFragmentId();
}
