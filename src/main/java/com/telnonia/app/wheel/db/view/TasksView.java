/*
 * Collection view on the tasks table. query, update and delete pass the caller's where clause,
 * arguments and sort order directly to SQLiteDatabase rather than selecting by URI id. Insert is
 * the AbstractView default.
 */
package com.telnonia.app.wheel.db.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TasksView extends AbstractView {

    private static final String TABLE_NAME = TABLE_TASKS;
    public static final String CONTENT_PATH = "tasks";
    public static final TasksView VIEW = new TasksView();
    
    /**
     * Private, so VIEW is the only instance.
     */
    private TasksView() { }
    
    @Override
    public int update(Context ctx, SQLiteDatabase db, Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        // A null where clause makes SQLiteDatabase update every task row; delete below likewise
        // removes them all.
        return db.update(TABLE_NAME, values, where, whereArgs);
    }

    @Override
    public int delete(Context ctx, SQLiteDatabase db, Uri uri, String where, String[] whereArgs) {
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    @Override
    public Cursor query(Context ctx, SQLiteDatabase db, Uri uri, String[] projection, String where,
            String[] whereArgs, String orderBy) {
        return db.query(TABLE_NAME, projection, where, whereArgs, null, null, orderBy);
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
