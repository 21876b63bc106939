/*
 * Single-row view on the tasks table. query selects only the row whose _ID is the second URI path
 * segment and ignores the caller's selection and sort order. Update and delete use the
 * AbstractView defaults on the same id.
 */
package com.telnonia.app.wheel.db.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class TaskView extends AbstractView {

    private static final String TABLE_NAME = TABLE_TASKS;
    public static final String CONTENT_PATH = "tasks";
    public static final TaskView VIEW = new TaskView();
    
    /**
     * Private, so VIEW is the only instance.
     */
    private TaskView() { }
    
    @Override
    public Cursor query(Context ctx, SQLiteDatabase db, Uri uri, String[] projection, String where,
            String[] whereArgs, String orderBy) {
        // Throws IndexOutOfBoundsException when the URI has no id segment.
        return db.query(TABLE_NAME, projection, BaseColumns._ID + "=?", new String[] {
            uri.getPathSegments().get(1)
        },
                null, null, null);
    }

    @Override
    public String getContentPath() {
        return CONTENT_PATH;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
    
}
