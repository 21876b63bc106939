/*
 * Holds the database file name, schema version, table names and column names used by the helper
 * and the view classes. Those classes implement this interface so the names can be used
 * unqualified. It extends the shared app-level constants interface.
 */
package com.telnonia.app.wheel.db;

public interface DbConstants extends com.telnonia.app.db.DbConstants {

	String DB_NAME = "wheel.db";
	int DB_VERSION = 6;

    String TASKS = "tasks";

    String TABLE_CATEGORIES = "categories";
    String TABLE_RESTRICTIONS = "restrictions";
    String CATEGORY_ID = "category_id";
    String TABLE_PLAYERS = "players";
    /**
     * Has the same value as TASKS, so both refer to the tasks table.
     */
    String TABLE_TASKS = "tasks";

    String POSITION = "position";

	String REJECTS = "rejects";
	String MIN_PLAYERS = "min_players";
	String MIN_SAME_SEX = "min_same_sex";
	String MIN_OPPOSITE_SEX = "min_opposite_sex";

    String CHECKED = "checked";
    String ENABLED = "enabled";

    String INTERNAL_ID = "internal_id";
    String SCORE = "score";
    String PENALTY = "penalty";

    String DEVICE = "device";
    String DEVICE_ID = "device_id";
    
    String PLAYER1 = "player1";
    String PLAYER2 = "player2";
    
    String MALE = "male";
    String FEMALE = "female";
    
    String TEXT = "text";
    String FANTASY = "fantasy";

}
