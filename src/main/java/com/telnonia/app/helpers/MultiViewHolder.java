/*
 * Holds the cached multi-choice list and the collection receiving the chosen ids.
 */
package com.telnonia.app.helpers;

import java.util.Collection;

public interface MultiViewHolder {
    MultiListView getView();
    void setView(MultiListView view);
    Collection<Long> getValues();
}
