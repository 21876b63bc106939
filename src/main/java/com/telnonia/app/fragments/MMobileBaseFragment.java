/*
 * Base for the app's non-list fragments. It registers with the MMobileFragmentActivity host as an
 * async-task listener between onStart and onStop; its onFinished and onCanceled return false by
 * default. isDual caches whether the activity layout contains the detail container.
 */
package com.telnonia.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonia.app.MMobileFragmentActivity;

public abstract class MMobileBaseFragment extends Fragment implements MMobileFragment {

    private Boolean dual;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState);

    @Override
    public void onStart() {
        ((MMobileFragmentActivity)getActivity()).addAsyncListener(this);
        super.onStart();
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
    public boolean isDual() {
        // Computed once on the first call. If no activity is attached then, false stays cached for
        // the fragment's lifetime.
        if(dual == null){
            Activity a = getActivity();
            dual = a != null && a.findViewById(getDetailFragmentId()) != null;
        }
        return dual;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fake",1);
        super.onSaveInstanceState(outState);
    }

    public abstract int getDetailFragmentId();
}
