/*
 * Returns the categories with an extra first row that has id 0, the localized "all" label and
 * position -1, so it sorts ahead of every stored row. No table name is set, so insert, update and
 * delete fall back to the do-nothing results of AbstractView.
 */
package com.telnonia.app.wheel.db.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.telnonia.app.wheel.R;

public class CategoriesWithAllView extends AbstractView {

	public static final String CONTENT_PATH = "categoriesAll";
	public static final CategoriesWithAllView VIEW = new CategoriesWithAllView();

	@Override
	public String getContentPath() {
		return CONTENT_PATH;
	}
	
	@Override
	public Cursor query(Context ctx, SQLiteDatabase db, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		// the localized "all" label is bound as an argument, not spliced into the SQL
		return db.rawQuery("SELECT 0 as "+BaseColumns._ID+", ? as name, -1 as "+POSITION+" " +
				"UNION SELECT "+BaseColumns._ID+", name, "+POSITION+" FROM "+TABLE_CATEGORIES+" ORDER BY " + POSITION + ","+BaseColumns._ID,
				new String[] { ctx.getString(R.string.category_all) });
	}
	
}
