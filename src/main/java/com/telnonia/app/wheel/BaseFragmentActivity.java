/*
 * Binds the shared base activity to this app's root, main and detail container ids. Dual-pane mode
 * is detected once and cached.
 */
package com.telnonia.app.wheel;

import com.telnonia.app.MMobileBaseFragmentActivity;

public abstract class BaseFragmentActivity extends MMobileBaseFragmentActivity {

    private Boolean dual;

    @Override
    protected void setWindowFlags() {

    }

    @Override
    protected final int getRootViewId() {
        return R.id.rootView;
    }

    @Override
    public final int getDetailFragmentId() {
        return R.id.second_fragment;
    }

    @Override
    public int getMainFragmentId() {
        return R.id.first_fragment;
    }

    @Override
    public boolean isDual() {
        // Dual-pane means the detail container exists in the current layout. A first call before
        // the content view is set would cache false.
        if (dual == null) {
            dual = findViewById(getDetailFragmentId()) != null;
        }
        return dual;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }
}
