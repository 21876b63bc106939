/*
 * Reads a single category by the id in the second URI path segment, ignoring the caller's
 * selection and sort order. Update and delete use the AbstractView defaults on the categories
 * table.
 */
package com.telnonia.app.wheel.db.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryView extends AbstractView {

	private static final String TABLE_NAME = TABLE_CATEGORIES;
	public static final String CONTENT_PATH = "categories";
	public static final CategoryView VIEW = new CategoryView();

	@Override
	public Cursor query(Context ctx, SQLiteDatabase db, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
        // A URI with no id segment throws IndexOutOfBoundsException here.
        return db.query(TABLE_NAME, projection, BaseColumns._ID + "=?", new String[] { uri.getPathSegments().get(1) },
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
