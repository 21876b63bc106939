/*
 * Plain list base that places fragments in the first and second containers and keeps a
 * GameListener reference while attached. The reference is set only when the hosting activity
 * implements GameListener and is cleared on detach, so callers must check it for null.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;

import com.telnonia.app.fragments.MMobileBaseListFragment;
import com.telnonia.app.wheel.GameListener;
import com.telnonia.app.wheel.R;

public abstract class BaseListFragment extends MMobileBaseListFragment implements WheelFragment {
    protected GameListener gameListener;

    @Override
    public final int getDetailFragmentId() {
        return R.id.second_fragment;
    }

    @Override
    public int getMainFragmentId() {
        return R.id.first_fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean isConfirmationNeeded() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof GameListener) {
            gameListener = (GameListener) activity;
        }
    }

    @Override
    public void onDetach() {
        gameListener = null;

        super.onDetach();
    }
}
