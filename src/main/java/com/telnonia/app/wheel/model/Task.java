/*
 * Task holds one task row with its text, sex flags, category id, player minimums and origin
 * device, and maps it to and from the task views. getContentValues builds the column set for save,
 * which inserts when id is zero and updates otherwise. createFromCursor and getTask rebuild tasks
 * from rows. Because getContentValues fills a missing device from Utils.getUUID, saving gives the
 * task a device value if it had none.
 */
package com.telnonia.app.wheel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.util.Utils;
import com.telnonia.app.wheel.db.DbConstants;
import com.telnonia.app.wheel.db.view.TaskView;
import com.telnonia.app.wheel.db.view.TasksView;

public class Task extends AbstractModel implements DbConstants {
	private static final long serialVersionUID = -2803550024641961949L;
	public String text;
	public boolean female;
	public boolean male;
	public long categoryId;
	
	public int minPlayers;
	public int minSameSex;
	public int minOppositeSex;
	public boolean enabled;
	
	/**
	 * Read from internal_id but never written by getContentValues.
	 */
	public long internalId;

	public String device;
	public long deviceId;
	
	/**
	 * Neither saved nor loaded here.
	 */
	public String displayText;
	
	/**
	 * New tasks default to both sexes, no minimum counts and enabled.
	 */
	public Task() {
		female = true;
		male = true;
		internalId = 0;
		minPlayers = 0;
		minSameSex = 0;
		minOppositeSex = 0;
		enabled = true;
	}
		
	@Override
	public void delete(Context context) {
		context.getContentResolver().delete(TaskView.VIEW.getContentLookup(id), null, null);
	}

	@Override
	public void save(Context context) {
		ContentValues values = getContentValues(context);
		if (id == 0) {
			id = TasksView.VIEW.getId(
					context.getContentResolver().insert(TasksView.VIEW.getContentLookup(), values));
		} else {
			context.getContentResolver().update(TaskView.VIEW.getContentLookup(id),
					values, null, null);
		}
	}

	public ContentValues getContentValues(Context ctx) {
		final ContentValues values = new ContentValues();
		values.put("text", text);
		values.put("female", female);
		values.put("male", male);
		values.put("category_id", categoryId);
		
		values.put("min_players", minPlayers);
		values.put("min_same_sex", minSameSex);
		values.put("min_opposite_sex", minOppositeSex);
		values.put("enabled", enabled);
		
		// tasks without an origin are attributed to this device
		if (device == null) {
			// This assigns the field itself, so the object keeps the same value after the call.
			device = Utils.getUUID(ctx);
		}
		values.put("device", device);
		// A zero deviceId leaves device_id out of the values, so an update leaves the stored
		// column unchanged.
		if (deviceId != 0) {
			values.put("device_id", deviceId);
		}
		return values;
	}
	
	/**
	 * Reads every column that getContentValues writes, plus _id and internal_id;
	 * getColumnIndexOrThrow fails if any of these columns is missing.
	 */
	public static Task createFromCursor(Cursor cursor) {
		Task task = new Task();
		task.id			= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		task.text		= cursor.getString(cursor.getColumnIndexOrThrow("text"));
		task.female		= cursor.getInt(cursor.getColumnIndexOrThrow("female")) == 1;
		task.male		= cursor.getInt(cursor.getColumnIndexOrThrow("male")) == 1;
		task.categoryId	= cursor.getLong(cursor.getColumnIndexOrThrow("category_id"));

		task.minPlayers			= cursor.getInt(cursor.getColumnIndexOrThrow("min_players"));
		task.minSameSex			= cursor.getInt(cursor.getColumnIndexOrThrow("min_same_sex"));
		task.minOppositeSex		= cursor.getInt(cursor.getColumnIndexOrThrow("min_opposite_sex"));
		task.enabled			= cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
		task.internalId			= cursor.getLong(cursor.getColumnIndexOrThrow("internal_id"));
		task.device				= cursor.getString(cursor.getColumnIndexOrThrow("device"));
		task.deviceId			= cursor.getLong(cursor.getColumnIndexOrThrow("device_id"));
		
		return task;
	}

	public static Task getTask(Context context, long id) {
		return createTask(TaskView.VIEW.queryById(context, id));
	}

	/**
	 * Uses only the first row and returns null when the query is empty, closing the cursor in the
	 * finally block.
	 */
	private static Task createTask(Cursor cursor) {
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

	@Override
	public String toString() {
		return text;
	}
}
