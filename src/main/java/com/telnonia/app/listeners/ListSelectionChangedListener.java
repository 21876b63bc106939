package com.telnonia.app.listeners;

/**
 * Callback fired after a user changes a list's selection.
 */
public interface ListSelectionChangedListener {
    void onSelectionChanged();
}
