/*
 * Exercises DataProvider through the ContentResolver: the contents of a fresh database, the
 * upgrade of a hand-built version-1 file, the reset of task texts, and plain insert, query, update
 * and delete on the view URIs. Two helpers wrap resolver queries; one of them reads a task's text
 * by its internal id. Each test starts from Robolectric's fresh application, so the provider
 * creates its own database unless a test writes one first.
 */
package com.telnonia.app.wheel;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.CategoriesWithAllView;
import com.telnonia.app.wheel.db.view.PlayersView;
import com.telnonia.app.wheel.db.view.RestrictionsView;
import com.telnonia.app.wheel.db.view.TasksView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private Cursor query(Uri uri, String selection, String... args) {
        // An empty argument list is passed as null rather than as an empty array; callers use this
        // for selections without placeholders.
        return resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
    }

    private String text(String internalId) {
        // Fails the test, rather than returning null, when no task has that internal id.
        try (Cursor c = query(TasksView.VIEW.getContentLookup(), "internal_id=?", internalId)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow("text"));
        }
    }

    @Test
    public void newDatabaseHoldsTwelveCategoriesWithTasksAndRaisedMinimums() {
        // All 12 shipped categories are enabled and hold tasks.
        try (Cursor c = query(CategoriesEnabledNotEmptyView.VIEW.getContentLookup(), null)) {
            assertEquals(12, c.getCount());
        }
        // "Let %ANY% and %OPPOSITE SEX% style your hair." needs three players, one of the other sex.
        try (Cursor c = query(TasksView.VIEW.getContentLookup(), "internal_id=?", "304")) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("min_players")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("min_opposite_sex")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("min_same_sex")));
        }
        // The disabled task is stored disabled, the one-sex ones keep their sex.
        try (Cursor c = query(TasksView.VIEW.getContentLookup(), "internal_id IN (302, 305)")) {
            c.moveToNext();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("male")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("female")));
            c.moveToNext();
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("enabled")));
        }
    }

    @Test
    public void versionOneDatabaseIsUpgradedToSix() {
        File file = context.getDatabasePath("wheel.db");
        // The file is deleted and rebuilt with the version-1 schema, which has no restrictions
        // table and no fantasy or device columns.
        SQLiteDatabase.deleteDatabase(file);
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id INTEGER NULL, name TEXT NOT NULL, position INTEGER NOT NULL DEFAULT 1, score INTEGER NOT NULL, penalty INTEGER NOT NULL, checked INTEGER NOT NULL DEFAULT 1, enabled INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id INTEGER NULL, text TEXT NOT NULL, female INTEGER NOT NULL DEFAULT 1, male INTEGER NOT NULL DEFAULT 1, category_id INTEGER NOT NULL, min_players INTEGER NOT NULL DEFAULT 0, min_same_sex INTEGER NOT NULL DEFAULT 0, min_opposite_sex INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE players(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, male INTEGER NOT NULL DEFAULT 1)");
            // Twelve categories with internal ids 1 to 12 give later versions' tasks a category to
            // land in.
            for (int i = 1; i <= 12; i++) {
                db.execSQL("INSERT INTO categories(internal_id, name, score, penalty) VALUES (?, ?, 1, 1)",
                        new Object[] { i, "Category " + i });
            }
            db.execSQL("INSERT INTO tasks(internal_id, text, category_id) VALUES (101, 'Old task', 1)");
            db.execSQL("INSERT INTO players(name, male) VALUES ('Ann', 0), ('Bob', 1)");
            // The file is stamped as version 1 so the provider sees an old database and runs its
            // upgrade.
            db.setVersion(1);
        }
        // The provider is set up only after the file is written, so it opens the prepared
        // database.
        Robolectric.setupContentProvider(DataProvider.class, DataProvider.PROVIDER_NAME);

        try (Cursor c = query(PlayersView.VIEW.getContentLookup(), null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("name")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("male")));
            // Existing players survive with their values, and the added fantasy column is null for
            // them.
            assertTrue(c.isNull(c.getColumnIndexOrThrow("fantasy")));
        }
        // v2 and v3 each add their tasks, under the category of the same internal id.
        assertEquals("Do ten jumping jacks.", text("104"));
        assertEquals("Hop like a frog for 30 seconds.", text("1004"));
        try (Cursor c = query(TasksView.VIEW.getContentLookup(), "internal_id=?", "1004")) {
            c.moveToFirst();
            // Category id 10 is the row the loop above created for internal id 10, as
            // autoincrement counts from 1. The task also gains a non-null device value.
            assertEquals(10, c.getLong(c.getColumnIndexOrThrow("category_id")));
            assertFalse(c.isNull(c.getColumnIndexOrThrow("device")));
        }
        try (Cursor c = query(TasksView.VIEW.getContentLookup(), null)) {
            // Only the total after all upgrades, 7 rows, is checked here.
            assertEquals(7, c.getCount());
        }
        try (Cursor c = query(RestrictionsView.VIEW.getContentLookup(), null)) {
            // The restrictions view answers after the upgrade, so its table exists, and it starts
            // empty.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void updateTasksRestoresTextsFromTheRawFiles() {
        ContentValues cv = new ContentValues();
        cv.put("text", "Changed");
        // Exactly one task has internal id 702, so exactly one row is updated.
        assertEquals(1, resolver.update(TasksView.VIEW.getContentLookup(), cv, "internal_id=?", new String[] { "702" }));
        assertEquals("Changed", text("702"));
        // An update on this URI takes no values or selection; it writes the shipped text back over
        // the edit.
        resolver.update(Uri.parse(DataProvider.CONTENT_URI_UPDATE_TASKS), null, null, null);
        assertEquals("Tell a knock-knock joke to %ANY%.", text("702"));
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletes() {
        ContentValues cv = new ContentValues();
        cv.put("name", "Ann");
        cv.put("male", 0);
        Uri ann = resolver.insert(PlayersView.VIEW.getContentLookup(), cv);
        // In a fresh database the first player gets id 1, and insert returns the view URI with
        // that id appended.
        assertEquals(PlayersView.VIEW.getContentLookup() + "/1", ann.toString());

        cv.put("name", "Anna");
        assertEquals(1, resolver.update(ann, cv, null, null));
        try (Cursor c = query(ann, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Anna", c.getString(c.getColumnIndexOrThrow("name")));
        }

        ContentValues r = new ContentValues();
        r.put("name", "Anna & Bob");
        r.put("player1", 1);
        r.put("player2", 2);
        // The restriction links players 1 and 2; deleting by either column matching 1 removes it
        // before the player itself is deleted.
        resolver.insert(RestrictionsView.VIEW.getContentLookup(), r);
        assertEquals(1, resolver.delete(RestrictionsView.VIEW.getContentLookup(), "player1=? OR player2=?",
                new String[] { "1", "1" }));
        assertEquals(1, resolver.delete(ann, null, null));
        try (Cursor c = query(PlayersView.VIEW.getContentLookup(), null)) {
            assertEquals(0, c.getCount());
        }

        // Categories: one by id, and all of them behind an "All" row.
        try (Cursor c = query(CategoriesView.VIEW.getContentLookup(3L), null)) {
            assertTrue(c.moveToFirst());
            assertEquals(context.getString(R.string.level_crazy), c.getString(c.getColumnIndexOrThrow("name")));
        }
        try (Cursor c = query(CategoriesWithAllView.VIEW.getContentLookup(), null)) {
            // 13 rows: a synthetic All row with id 0 in the first column and its name in the
            // second, followed by the 12 categories.
            assertEquals(13, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getLong(0));
            assertEquals("All", c.getString(1));
        }
        try {
            // An unmatched path must throw; any RuntimeException passes.
            resolver.insert(Uri.parse("content://" + DataProvider.PROVIDER_NAME + "/unknown"), cv);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
