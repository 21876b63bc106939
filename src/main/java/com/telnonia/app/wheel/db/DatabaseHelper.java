/*
 * Supplies the game-specific seed data for the base helper. loadLevels writes twelve rows into the
 * categories table, each with an internal id, a localized name, a score and a penalty. loadTasks
 * feeds twelve raw CSV resources to loadCsvFile. updateTasks passes the same twelve resources, in
 * the same order, to updateCsvFile, so the two lists must be kept in step when a level is added or
 * removed.
 */
package com.telnonia.app.wheel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnonia.app.wheel.R;

public class DatabaseHelper extends AbstractDatabaseHelper {

	public DatabaseHelper(Context context) {
		super(context);
	}
	
	@Override
	protected void loadLevels(SQLiteDatabase db) {
        // One ContentValues is reused for every row. Each later put replaces that key's value, so
        // checked and enabled, set once below, stay true for all twelve inserts, while id, name,
        // score and penalty are overwritten for each row.
        ContentValues cv = new ContentValues();

        cv.put(CHECKED, true);
        cv.put(ENABLED, true);

        // insertOrThrow raises SQLException instead of returning -1, so a failed row stops the
        // seeding of every row after it.
        cv.put(INTERNAL_ID, 1);
        // The name column is written under a literal key and gets the string resolved for the
        // device's current locale at the time the rows are seeded.
        cv.put("name", context.getString(R.string.level_easy));
        cv.put(SCORE, 1);
        cv.put(PENALTY, 5);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 2);
        cv.put("name", context.getString(R.string.level_normal));
        cv.put(SCORE, 3);
        cv.put(PENALTY, 8);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 3);
        cv.put("name", context.getString(R.string.level_crazy));
        cv.put(SCORE, 5);
        cv.put(PENALTY, 10);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 4);
        cv.put("name", context.getString(R.string.level_truth_easy));
        cv.put(SCORE, 1);
        cv.put(PENALTY, 5);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 5);
        cv.put("name", context.getString(R.string.level_truth_normal));
        cv.put(SCORE, 3);
        cv.put(PENALTY, 10);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 6);
        cv.put("name", context.getString(R.string.level_truth_crazy));
        cv.put(SCORE, 5);
        cv.put(PENALTY, 12);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 7);
        cv.put("name", context.getString(R.string.level_jokes));
        cv.put(SCORE, 5);
        cv.put(PENALTY, 12);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 8);
        cv.put("name", context.getString(R.string.level_rhymes));
        cv.put(SCORE, 2);
        cv.put(PENALTY, 5);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 9);
        cv.put("name", context.getString(R.string.level_sing));
        cv.put(SCORE, 3);
        cv.put(PENALTY, 5);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 10);
        cv.put("name", context.getString(R.string.level_animals));
        cv.put(SCORE, 3);
        cv.put(PENALTY, 8);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 11);
        cv.put("name", context.getString(R.string.level_celebrities));
        cv.put(SCORE, 3);
        cv.put(PENALTY, 8);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);

        cv.put(INTERNAL_ID, 12);
        cv.put("name", context.getString(R.string.level_joker));
        cv.put(SCORE, 5);
        // Penalty 0 makes the joker level the only one of the twelve without a penalty.
        cv.put(PENALTY, 0);
        db.insertOrThrow(TABLE_CATEGORIES, null, cv);
	}

	@Override
	protected void loadTasks(SQLiteDatabase db) {
        // The raw files are read in the same order as the level ids 1 to 12 above.
        loadCsvFile(db, R.raw.t_01_easy);
        loadCsvFile(db, R.raw.t_02_normal);
        loadCsvFile(db, R.raw.t_03_crazy);
        loadCsvFile(db, R.raw.t_04_truth_easy);
        loadCsvFile(db, R.raw.t_05_truth_normal);
        loadCsvFile(db, R.raw.t_06_truth_crazy);
        loadCsvFile(db, R.raw.t_07_jokes);
        loadCsvFile(db, R.raw.t_08_rhymes);
        loadCsvFile(db, R.raw.t_09_sing);
        loadCsvFile(db, R.raw.t_10_animals);
        loadCsvFile(db, R.raw.t_11_celebrities);
        loadCsvFile(db, R.raw.t_12_joker);
	}
	
	@Override
	public void updateTasks() {
		// Mirrors loadTasks with updateCsvFile, but reads the database from the inherited db field
		// instead of taking it as a parameter.
		updateCsvFile(db, R.raw.t_01_easy);
		updateCsvFile(db, R.raw.t_02_normal);
		updateCsvFile(db, R.raw.t_03_crazy);
		updateCsvFile(db, R.raw.t_04_truth_easy);
		updateCsvFile(db, R.raw.t_05_truth_normal);
		updateCsvFile(db, R.raw.t_06_truth_crazy);
		updateCsvFile(db, R.raw.t_07_jokes);
		updateCsvFile(db, R.raw.t_08_rhymes);
		updateCsvFile(db, R.raw.t_09_sing);
		updateCsvFile(db, R.raw.t_10_animals);
		updateCsvFile(db, R.raw.t_11_celebrities);
		updateCsvFile(db, R.raw.t_12_joker);
	}

}
