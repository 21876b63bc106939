package com.telnonia.app.wheel.fragment;

import android.app.Activity;

import com.telnonia.app.fragments.MMobileBaseFragment;
import com.telnonia.app.wheel.GameListener;
import com.telnonia.app.wheel.R;

/**
 * Holds the host activity as a GameListener only while the fragment is attached.
 */
public abstract class BaseFragment extends MMobileBaseFragment implements WheelFragment {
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
        // returns false to indicate that it has not handled the back event yet.
        // If ever the fragment properly handles it, override.
        return false;
    }

    public boolean isConfirmationNeeded() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity is not a GameListener, the field stays null, so every use must check for
        // null.
        if (activity instanceof GameListener) {
            gameListener = (GameListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so later callbacks cannot reach the old activity.
        gameListener = null;

        super.onDetach();
    }
}
