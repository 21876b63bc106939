/*
 * Category holds one task category row and maps it to and from content values and cursors through
 * the category views of the content resolver. save inserts when id is zero and updates that row
 * otherwise, while getCategory and createFromCursor rebuild instances from query results. getTasks
 * loads the tasks whose category_id matches this id, building each with Task.createFromCursor.
 */
package com.telnonia.app.wheel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.wheel.db.DbConstants;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.CategoryView;
import com.telnonia.app.wheel.db.view.TasksView;

import java.util.ArrayList;
import java.util.List;

public class Category  extends AbstractModel implements DbConstants {
	private static final long serialVersionUID = -7605025784691246298L;
	public String name;
	public int position;
	public boolean checked			= true;
	public boolean enabled			= true;
	public int score;
	public int penalty;

	@Override
	public void delete(Context context) {
		context.getContentResolver().delete(CategoryView.VIEW.getContentLookup(id),
				null, null);
	}

	@Override
	public void save(Context context) {
		// new categories are placed at the end
		if (id == 0) {
			// A zero id marks an unsaved category, and the position is set before the
			// ContentValues are filled so that the insert stores it.
			position = 99999;
		}
		ContentValues cv = new ContentValues();
		cv.put("name",		name);
		cv.put("position",	position);
		cv.put("checked",	checked);
		cv.put("enabled",	enabled);
		cv.put("score",		score);
		cv.put("penalty",	penalty);
		if (id == 0) {
			// The new id is taken from the insert result, so later saves take the update branch.
			id = CategoriesView.VIEW.getId(context.getContentResolver()
					.insert(CategoriesView.VIEW.getContentLookup(), cv));
		} else {
			context.getContentResolver().update(CategoryView.VIEW.getContentLookup(id),
					cv, null, null);
		}
	}

	public static Category getCategory(Context context, long id) {
		return createLevel(CategoryView.VIEW.queryById(context, id));
	}

	/**
	 * Returns null when the cursor has no rows and closes the cursor in the finally block, so the
	 * caller need not close it.
	 */
	private static Category createLevel(Cursor cursor) {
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

	public static Category createFromCursor(Cursor cursor) {
		Category lvl = new Category();
		lvl.id		= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		lvl.name	= cursor.getString(cursor.getColumnIndexOrThrow("name"));
		lvl.position= cursor.getInt(cursor.getColumnIndexOrThrow("position"));
		// Booleans go in through ContentValues and come back as integers, where only 1 counts as
		// true.
		lvl.checked	= cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1;
		lvl.enabled	= cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
		lvl.score	= cursor.getInt(cursor.getColumnIndexOrThrow("score"));
		lvl.penalty	= cursor.getInt(cursor.getColumnIndexOrThrow("penalty"));
		return lvl;
	}

	public List<Task> getTasks(Context context) {
		List<Task> lst;
		// A null context yields an empty list without a query.
		if (context == null) {
			lst = new ArrayList<Task>(0);
		} else {
			Cursor c = context.getContentResolver().query(
					TasksView.VIEW.getContentLookup(), null, "category_id=?",
					new String[] { Long.toString(id) }, null);
			try {
				// The row count sizes the list, and the finally block closes the cursor even if
				// building a Task throws.
				lst = new ArrayList<Task>(c.getCount());
				while (c.moveToNext()) {
					lst.add(Task.createFromCursor(c));
				}
			} finally {
				c.close();
			}
		}
		return lst;
	}

	@Override
	public String toString() {
		return name;
	}

}
