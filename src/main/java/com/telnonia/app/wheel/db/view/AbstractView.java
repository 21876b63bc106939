/*
 * Base class for the content views. Each subclass supplies a content path and usually a table
 * name. The default query, insert, update and delete run against that table; when the name is null
 * they return null, -1, 0 and 0 without touching the database. Row-level operations read the id
 * from the second URI path segment, so for a path of tasks/42 the id is 42.
 */
package com.telnonia.app.wheel.db.view;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.telnonia.app.db.DbView;
import com.telnonia.app.wheel.db.DbConstants;

abstract class AbstractView implements DbView, DbConstants {

    @Override
    public Uri getContentLookup() {
        return Uri.parse(String.format("content://com.telnonia.app.wheelparty/%s",
                getContentPath()));
    }

    @Override
    public Uri getContentLookup(Long id) {
        // The id is unboxed here, so a null id throws NullPointerException.
        return ContentUris.withAppendedId(getContentLookup(), id);
    }

    @Override
    public Uri getNotificationsUri() {
        return getContentLookup();
    }

    @Override
    public Cursor queryById(Context ctx, long id) {
        Uri uri = getContentLookup(id);
        // Goes through the content resolver with the row URI instead of a database handle, so the
        // lookup is routed through the provider that serves this authority.
        return ctx.getContentResolver().query(uri, null, null, null, null);
    }

    @Override
    public Cursor query(Context ctx, SQLiteDatabase db, Uri uri, String[] projection, String where,
            String[] whereArgs, String orderBy) {
        String tableName = getTableName();
        if (tableName != null) {
            return db.query(tableName, projection, where, whereArgs, null, null,
                    orderBy);
        } else {
            return null;
        }
    }

    @Override
    public long insert(Context ctx, SQLiteDatabase db, Uri uri, ContentValues values) {
        String tableName = getTableName();
        if (tableName != null) {
            return db.insertOrThrow(tableName, null, values);
        } else {
            return -1L;
        }
    }

    @Override
    public int update(Context ctx, SQLiteDatabase db, Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        String tableName = getTableName();
        if (tableName != null) {
            // The caller's where and whereArgs are not used; only the row whose _ID equals the
            // second path segment is changed.
            return db.update(tableName, values, BaseColumns._ID + "=?",
                    new String[] {
                        uri.getPathSegments().get(1)
                    });
        } else {
            return 0;
        }
    }

    @Override
    public int delete(Context ctx, SQLiteDatabase db, Uri uri, String where, String[] whereArgs) {
        String tableName = getTableName();
        if (tableName != null) {
            // As in update, the row is chosen only by the id in the URI.
            return db.delete(tableName, BaseColumns._ID + "=?",
                    new String[] {
                        uri.getPathSegments().get(1)
                    });
        } else {
            return 0;
        }
    }
    
    protected String getTableName() {
        return null;
    }


    @Override
    public long getId(Uri uri) {
        // Throws NumberFormatException when that segment is not a number, and
        // IndexOutOfBoundsException when the path has fewer than two segments.
        return Long.parseLong(uri.getPathSegments().get(1));
    }
}
