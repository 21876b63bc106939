/*
 * Creates and migrates the game's SQLite database of categories, tasks, players and restrictions,
 * and seeds it from raw |-separated resources. The constructor opens the writable database at
 * once, which runs onCreate or onUpgrade before it returns. onCreate builds all four tables, then
 * loads seed data in a transaction. onUpgrade applies each step after the old version in one
 * transaction, ending with updateTasksValues, which raises each task's minimum player counts to
 * fit the placeholder tokens in its text. Subclasses supply the seed data through loadLevels and
 * loadTasks, and can use loadCsvFile to insert tasks or updateCsvFile to rewrite their text by
 * internal id.
 */
package com.telnonia.app.wheel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnonia.app.util.Utils;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.data.TaskCodes;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper implements DbConstants {
    protected Context context;
    protected SQLiteDatabase db;
    private static final String DDL_ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String DDL_TEXT = " TEXT NULL";
    private static final String DDL_TEXT_NOT_NULL = " TEXT NOT NULL";
    private static final String DDL_INTEGER = " INTEGER NULL";
    private static final String DDL_INTEGER_NOT_NULL = " INTEGER NOT NULL";
    private static final String DDL_BOOLEAN = " INTEGER NOT NULL DEFAULT 1";
    private static final String DDL_CREATE_TABLE = "CREATE TABLE ";

    public AbstractDatabaseHelper(final Context context) {
        super(context,
                DB_NAME, null, DB_VERSION);
        // The context is assigned before the database is opened because onCreate and the CSV
        // loaders read it.
        this.context = context;
        // Opening here runs onCreate or onUpgrade inside this constructor, before any subclass
        // constructor body or field initializer has run, so loadLevels and loadTasks cannot rely
        // on subclass fields.
        this.db = getWritableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id INTEGER NULL, name TEXT NOT NULL, position INTEGER NOT NULL DEFAULT 1, score INTEGER NOT NULL, penalty INTEGER NOT NULL, checked INTEGER NOT NULL DEFAULT 1, enabled INTEGER NOT NULL DEFAULT 1)");

        // The device default embeds this install's UUID, so every row inserted without a device
        // value is tagged with it.
        db.execSQL("CREATE TABLE tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id INTEGER NULL, device TEXT NOT NULL DEFAULT '" + Utils.getUUID(context)
                + "', device_id INTEGER NULL, text TEXT NOT NULL, female INTEGER NOT NULL DEFAULT 1, male INTEGER NOT NULL DEFAULT 1, category_id INTEGER NOT NULL, min_players INTEGER NOT NULL DEFAULT 0, min_same_sex INTEGER NOT NULL DEFAULT 0, min_opposite_sex INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1)");

        db.execSQL("CREATE TABLE players(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, male INTEGER NOT NULL DEFAULT 1, fantasy TEXT NULL, score INTEGER NULL, tasks INTEGER NULL, rejects INTEGER NULL)");

        db.execSQL("CREATE TABLE restrictions(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, player1 INTEGER NOT NULL, player2 INTEGER NOT NULL)");

        // If any seeding step throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the inserts back.
        db.beginTransaction();
        try {
            loadLevels(db);
            loadTasks(db);
            // Runs after loading because it rereads and rewrites the tasks just inserted.
            updateTasksValues(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Rereads every task and stores raised minimums for each; a null cursor leaves everything
     * unchanged.
     */
    private void updateTasksValues(final SQLiteDatabase db) {
        Cursor c = db.query("tasks", null, null, null, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    Task task = Task.createFromCursor(c);
                    updateMinValues(db, task);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    protected abstract void loadLevels(final SQLiteDatabase db);

    protected abstract void loadTasks(final SQLiteDatabase db);

    /**
     * Each line that is not blank and does not start with # holds nine |-separated fields:
     * internal id, text, male, female, min players, min same sex, min opposite sex, category
     * internal id, enabled. For example 5|text|1|0|2|0|1|3|1 gives male true, female false,
     * min_players 2, and the category whose internal_id is 3.
     */
    protected void loadCsvFile(final SQLiteDatabase db, final int rawId) {
        InputStream csv = context.getResources().openRawResource(rawId);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(csv));
            String line;
            ContentValues cv = new ContentValues();
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("#") && !"".equals(line.trim())) {
                    // String.split drops trailing empty fields, so a line that yields fewer than
                    // nine fields throws ArrayIndexOutOfBoundsException, which this method does
                    // not catch.
                    String[] values = line.split("\\|");
                    cv.put("internal_id", values[0]);
                    cv.put("text", values[1]);
                    // Flag fields are true only for the exact string 1; any other value stores
                    // false.
                    cv.put("male", "1".equals(values[2]));
                    cv.put("female", "1".equals(values[3]));
                    cv.put("min_players", values[4]);
                    cv.put("min_same_sex", values[5]);
                    cv.put("min_opposite_sex", values[6]);
                    Cursor c = db.query("categories", new String[]{"_id"}, "internal_id=?", new String[]{values[7]}, null, null, null);
                    if (c.moveToNext()) {
                        cv.put("category_id", c.getInt(0));
                    }
                    c.close();
                    cv.put("enabled", "1".equals(values[8]));
                    // insertOrThrow raises SQLException on a constraint failure, which leaves the
                    // caller's transaction unmarked, so it rolls back.
                    db.insertOrThrow("tasks", null, cv);

                }
            }
        } catch (IOException e) {
            // Read errors are rethrown unchecked so they propagate out of onCreate or onUpgrade
            // and the transaction is not committed.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites only the text of tasks matched by internal id, using the first two fields of the
     * same format. A line with no matching task updates nothing, and a line without a second field
     * throws.
     */
    protected void updateCsvFile(final SQLiteDatabase db, final int rawId) {
        InputStream csv = context.getResources().openRawResource(rawId);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(csv));
            String line;
            ContentValues cv = new ContentValues();
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("#") && !"".equals(line.trim())) {
                    String[] values = line.split("\\|");
                    cv.put("text", values[1]);
                    db.update("tasks", cv, "internal_id=?", new String[]{values[0]});
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.beginTransaction();
        try {
            // Cases fall through, so an old database applies every later step in order, up to
            // updateTasksValues.
            switch (oldVersion) {
                case 1:
                    loadCsvFile(db, R.raw.v2);
                case 2:
                    // The device columns are added before loading v3, so its rows take the device
                    // default.
                    addDeviceColumn(db);
                    loadCsvFile(db, R.raw.v3);
                case 3:
                    db.execSQL("ALTER TABLE players ADD COLUMN fantasy TEXT NULL");
                    db.execSQL("ALTER TABLE players ADD COLUMN score INTEGER NULL");
                    db.execSQL("ALTER TABLE players ADD COLUMN tasks INTEGER NULL");
                    db.execSQL("ALTER TABLE players ADD COLUMN rejects INTEGER NULL");
                // alterPlayers rebuilds players from scratch and also creates restrictions, which
                // databases older than this step do not have; the columns added in case 3 reappear
                // in the rebuilt schema.
                case 4:
                    alterPlayers(db);
                case 5:
                    updateTasksValues(db);
                    break;
                // Any other old version, such as one newer than 5, changes nothing and skips
                // updateTasksValues.
                default:
                    break;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public abstract void updateTasks();

    public SQLiteDatabase getDataBase() {
        return db;
    }

    /**
     * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given; existing rows
     * get this install's UUID.
     */
    private void addDeviceColumn(final SQLiteDatabase db) {
        String uuid = Utils.getUUID(context);
        db.execSQL("ALTER TABLE tasks ADD COLUMN device TEXT NOT NULL DEFAULT '" + uuid + "'");
        db.execSQL("ALTER TABLE tasks ADD COLUMN device_id INTEGER NULL");
    }

    /**
     * Only each player's name and sex survive. Fantasy, score, tasks, rejects and the old _id
     * values are lost, and restrictions starts empty.
     */
    private void alterPlayers(final SQLiteDatabase db) {
        Cursor c = db.query("players", new String[]{"name", "male"}, null, null, null, null, null);
        List<Player> players = new ArrayList<Player>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Player p = new Player();
                    p.name = c.getString(c.getColumnIndexOrThrow("name"));
                    p.man = c.getInt(c.getColumnIndexOrThrow("male")) == 1;
                    players.add(p);
                }
            } finally {
                c.close();
            }
        }
        // The table is dropped only after every row has been read into memory and the cursor
        // closed.
        db.execSQL(" DROP TABLE players");
        db.execSQL("CREATE TABLE players(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, male INTEGER NOT NULL DEFAULT 1, fantasy TEXT NULL, score INTEGER NULL, tasks INTEGER NULL, rejects INTEGER NULL)");
        db.execSQL("CREATE TABLE restrictions(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, player1 INTEGER NOT NULL, player2 INTEGER NOT NULL)");
        for (Player p : players) {
            ContentValues cv = new ContentValues();
            cv.put("name", p.name);
            cv.put("male", p.man ? 1 : 0);
            db.insertOrThrow("players", null, cv);
        }

    }

    /**
     * Counts token occurrences and only raises the task's minimums, never lowers them. anyCount
     * starts at 1, counting one player beyond the tokens. For example, text with one %ANY% and one
     * %SAME SEX% gives anyCount 1 + 1 + 1 = 3 and sameCount 1, so minPlayers becomes at least 3
     * and minSameSex at least 1.
     */
    private void updateMinValues(final SQLiteDatabase db, final Task task) {
        int i = 0;
        int anyCount = 1;
        int sameCount = 0;
        int oppositeCount = 0;
        while ((i = task.text.indexOf(TaskCodes.ANY_PLAYER, i)) >= 0) {
            anyCount++;
            // Searching again one character past the match start finds each occurrence; since
            // every token starts and ends with %, two matches of one token cannot overlap.
            i++;
        }
        i = 0;
        while ((i = task.text.indexOf(TaskCodes.SAME_SEX_PLAYER, i)) >= 0) {
            sameCount++;
            i++;
        }
        i = 0;
        while ((i = task.text.indexOf(TaskCodes.OTHER_SEX_PLAYER, i)) >= 0) {
            oppositeCount++;
            i++;
        }
        // Same- and opposite-sex tokens also count toward the total number of players needed.
        anyCount += sameCount + oppositeCount;

        if (task.minPlayers < anyCount) {
            task.minPlayers = anyCount;
        }
        if (task.minSameSex < sameCount) {
            task.minSameSex = sameCount;
        }
        if (task.minOppositeSex < oppositeCount) {
            task.minOppositeSex = oppositeCount;
        }

        // Writes the task back by its _id using the task's own ContentValues, so the raised
        // minimums are stored.
        db.update("tasks", task.getContentValues(context), "_id=?", new String[]{Long.toString(task.id)});
    }

}
