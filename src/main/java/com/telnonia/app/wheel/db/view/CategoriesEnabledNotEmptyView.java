/*
 * Lists enabled categories that have at least one enabled task, using a raw SQL query with an
 * EXISTS subquery. The caller's projection and selection are not used. Only the sort order reaches
 * the SQL, after checkSortOrder has matched each comma-separated term against ORDER_TERM.
 */
package com.telnonia.app.wheel.db.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.regex.Pattern;

public class CategoriesEnabledNotEmptyView extends AbstractView {

	private static final String TABLE_NAME = TABLE_CATEGORIES;
	public static final String CONTENT_PATH = "categoriesEnabled";
	public static final CategoriesEnabledNotEmptyView VIEW = new CategoriesEnabledNotEmptyView();

	/**
	 * A term is a column name, optionally dotted, followed by an optional COLLATE name and an
	 * optional ASC or DESC, matched case-insensitively. For example, "c.position, name COLLATE
	 * NOCASE DESC" passes and "name)" fails.
	 */
	private static final Pattern ORDER_TERM = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+COLLATE\\s+[A-Za-z_][A-Za-z0-9_]*)?(\\s+(ASC|DESC))?\\s*",
			Pattern.CASE_INSENSITIVE);

	@Override
	public Cursor query(Context ctx, SQLiteDatabase db, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
        return db.rawQuery("SELECT * FROM "+TABLE_NAME+" c WHERE c."+ENABLED+"=1 " +
        		"AND EXISTS (SELECT 1 FROM "+TABLE_TASKS+" a WHERE a."+CATEGORY_ID+"=c."+BaseColumns._ID+" AND a."+ENABLED+"=1) "
        		+ " ORDER BY "
        		+ checkSortOrder(sortOrder), null);
    }

	private static String checkSortOrder(String sortOrder) {
		if (sortOrder == null) {
			return null;
		}
		// The -1 limit keeps empty pieces, so a trailing or doubled comma yields an empty term,
		// which fails the match.
		for (String term : sortOrder.split(",", -1)) {
			if (!ORDER_TERM.matcher(term).matches()) {
				throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
			}
		}
		return sortOrder;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getContentPath() {
		return CONTENT_PATH;
	}
	
}
