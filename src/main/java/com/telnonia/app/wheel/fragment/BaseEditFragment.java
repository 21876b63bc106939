/*
 * Edit-form base that places itself in the first container and its detail in the second. It leaves
 * back handling to the activity by returning false and never asks for confirmation.
 */
package com.telnonia.app.wheel.fragment;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.wheel.R;

public abstract class BaseEditFragment<T extends AbstractModel> extends MMobileEditFragment<T> implements WheelFragment {

    @Override
    public int getMainFragmentId() {
        return R.id.first_fragment;
    }

    @Override
    public final int getDetailFragmentId() {
        return R.id.second_fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean isConfirmationNeeded() {
        return false;
    }
}
