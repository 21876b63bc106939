/*
 * Restriction stores a named link between two player ids, player1 and player2, in the restriction
 * views of the content resolver. save inserts when id is zero and updates that row otherwise.
 * getRestriction and getAll rebuild instances through createFromCursor.
 */
package com.telnonia.app.wheel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.wheel.db.DbConstants;
import com.telnonia.app.wheel.db.view.RestrictionView;
import com.telnonia.app.wheel.db.view.RestrictionsView;

import java.util.ArrayList;
import java.util.List;

public class Restriction  extends AbstractModel implements DbConstants {
	private static final long serialVersionUID = -3988215575147330952L;
	/**
	 * These are player ids; Player deletes any row that matches its id in either column when that
	 * player is renamed or deleted.
	 */
	public long player1;
	public long player2;
	public String name;

	@Override
	public void delete(Context context) {
		context.getContentResolver().delete(RestrictionView.VIEW.getContentLookup(id),
				null, null);
	}

	@Override
	public void save(Context context) {
		ContentValues cv = new ContentValues();
		cv.put("player1", player1);
		cv.put("player2", player2);
		cv.put("name", name);
		if (id == 0) {
			// The new row's id is taken from the insert result, so later saves update instead of
			// inserting again.
			id = RestrictionsView.VIEW.getId(context.getContentResolver().insert(
					RestrictionsView.VIEW.getContentLookup(), cv));
		} else {
			context.getContentResolver().update(
					RestrictionView.VIEW.getContentLookup(id), cv, null, null);
		}
	}

	public static Restriction createFromCursor(Cursor cursor) {
		Restriction res = new Restriction();
		res.id		= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		res.player1 = cursor.getLong(cursor.getColumnIndexOrThrow("player1"));
		res.player2 = cursor.getLong(cursor.getColumnIndexOrThrow("player2"));
		res.name	= cursor.getString(cursor.getColumnIndexOrThrow("name"));
		return res;
	}
	
	public static Restriction getRestriction(Context context, long id) {
		return createRestriction(RestrictionView.VIEW.queryById(context, id));
	}

	/**
	 * Reads only the first row, returns null when there is none and closes the cursor before
	 * returning.
	 */
	private static Restriction createRestriction(Cursor cursor) {
		try {
			if (cursor.moveToFirst()) {
				return createFromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static List<Restriction> getAll(Context context) {
		final List<Restriction> ret = new ArrayList<Restriction>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(RestrictionsView.VIEW.getContentLookup(), null, null, null,
					null);
			// A null cursor leaves the list empty rather than failing.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ret.add(createFromCursor(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	
	@Override
	public String toString() {
		return name;
	}

}
