package com.telnonia.app.db;

import android.provider.BaseColumns;

/**
 * Extends BaseColumns so that _ID and NAME come from one place for filtering, sorting and list
 * display.
 */
public interface DbConstants extends BaseColumns {
    /**
     * The name of the model
     * <P>Type: TEXT</P>
     */
    public static final String NAME = "name";
}
