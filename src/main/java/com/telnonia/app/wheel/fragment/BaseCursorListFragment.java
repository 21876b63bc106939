/*
 * Cursor-backed list base for the wheel screens: it places the main and detail panes in the first
 * and second fragment containers, and it declines both the back key and exit confirmation.
 */
package com.telnonia.app.wheel.fragment;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.fragments.AbstractCursorListFragment;
import com.telnonia.app.wheel.R;

public abstract class BaseCursorListFragment<T extends AbstractModel> extends AbstractCursorListFragment<T> implements
        WheelFragment {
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

    @Override
    public boolean isConfirmationNeeded() {
        return false;
    }
}
