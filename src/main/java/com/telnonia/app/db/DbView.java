/*
 * Per-table data operations that a content provider can delegate to: query, insert, update and
 * delete against a given SQLiteDatabase for a Uri, plus the content path and Uris through which
 * the table is addressed and observed. QueryHelper uses getContentLookup() as the Uri its
 * CursorLoader queries.
 */
package com.telnonia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface DbView {

    Cursor query(Context ctx, SQLiteDatabase database, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    long insert(Context ctx, SQLiteDatabase database, Uri uri,	ContentValues values);

    long getId(Uri uri);

    int update(Context ctx, SQLiteDatabase database, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Context context, SQLiteDatabase database, Uri uri, String selection, String[] selectionArgs);

    String getContentPath();

    Uri getContentLookup();

    Uri getContentLookup(Long id);

    Uri getNotificationsUri();

    Cursor queryById(Context applicationContext, long _id);
}
