package com.telnonia.app.helpers;

import android.content.Context;
import android.database.Cursor;

/**
 * An instance of this class is supposed to return a simple cursor to use with
 * the {@link ViewBuilder}.
 */
public interface DbQueryResolver<T> {
	/**
	 * Implement this method to query your database and return a cursor for your
	 * ListView
	 * 
	 * @param context
	 *            The current Context
	 * @param params
	 *            Optional params you like to pass to the query
	 * @return The cursor the ListView will use
	 */
	Cursor query(Context context, @SuppressWarnings("unchecked") T... params);
}
