package com.telnonia.app.widget;

import android.view.View;

/**
 * Per-row view cache, stored as the row view's tag by newView.
 */
public abstract class ListItemViewHolder {
    /**
     * Can be a View as well as a TextView.
     */
    public View separator;
}
