/*
 * Keeps one game resumable across restarts. save writes sameSex, playerIdx, the wheel, played task
 * ids and the current category and task ids as JSON to a private file, then sets the "resume"
 * preference. resume rebuilds GameData from that file and reads categories and tasks again from
 * the content views, keeping only those still enabled and in the game. Remaining tasks, player
 * counts and winningScore are not stored, so they stay at their defaults in the restored data.
 */
package com.telnonia.app.wheel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnonia.app.wheel.GameListener.GameData;
import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Task;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSaver {

    public static final String FILE_NAME = "resume.dat";

    /**
     * wheel and playedTasks must be non-null. Any failure is rethrown as RuntimeException, and
     * each call replaces the file, since MODE_PRIVATE overwrites rather than appends.
     */
    public static void save(Activity activity, GameData gameData) {
	OutputStream out = null;
	try {
	    JSONObject o = new JSONObject();
	    o.put("sameSex", gameData.sameSex);
	    o.put("playerIdx", gameData.playerIdx);
	    o.put("wheel", writeWheel(gameData));
	    o.put("playedTasks", writePlayedTasks(gameData));
	    if (gameData.category != null) {
		o.put("category", gameData.category.id);
	    }
	    if (gameData.task != null) {
		o.put("task", gameData.task.id);
	    }
	    out = new BufferedOutputStream(activity.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
	    out.write(o.toString().getBytes("utf-8"));
	    // Flushed before the flag is set, so a failed write is rethrown instead of logged at close.
	    out.flush();
	    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("resume", true).commit();
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage(), e);
	} finally {
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    Log.e("Wheel", e.getMessage(), e);
		}
	    }
	}
    }

    /**
     * Restores playerIdx, sameSex, wheel, playedTasks, category and task from the saved file.
     */
    public static boolean resume(Activity activity, GameListener listener) {
	// A missing file clears the "resume" flag, but an empty file leaves it. Both set a fresh
	// GameData on the listener and return false. Any other failure, such as bad JSON, is rethrown
	// as RuntimeException.
	InputStream in = null;
	try {
	    in = activity.openFileInput(FILE_NAME);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
		sb.append(line).append("\n");
	    }
	    String data = sb.toString();
	    if ("".equals(data)) {
		listener.setGameData(new GameData());
		return false;
	    }
	    JSONObject o = new JSONObject(data);
	    GameData g = new GameData();
	    g.sameSex = o.getBoolean("sameSex");
	    g.playerIdx = o.getInt("playerIdx");
	    // Read before the wheel, since readWheel keeps only ids of categories still enabled and
	    // checked.
	    g.gameCategories = readGameCategories(activity);
	    g.wheel = readWheel(g, o.getJSONArray("wheel"));
	    // A wheel that lost slots is kept while it has at least as many as there are categories.
	    // With 12 saved ids and 4 categories, 9 surviving ids stay as a 9-slot wheel, while 3
	    // would be replaced by a new 12-slot wheel.
	    if (g.wheel == null || g.wheel.size() < g.gameCategories.size()) {
		GameController.createWheel(g);
	    }
	    // Must follow the wheel, since readPlayedTasks keeps only tasks whose category is on it.
	    g.playedTasks = readPlayedTasks(activity, g, o.getJSONArray("playedTasks"));
	    if (o.has("category")) {
		long catId = o.getLong("category");
		for (Category cat : g.gameCategories) {
		    if (catId == cat.id) {
			g.category = cat;
			break;
		    }
		}
	    }
	    // The task is restored only if it is among the restored played tasks of its category.
	    if (o.has("task")) {
		long taskId = o.getLong("task");
		Task task = Task.getTask(activity, taskId);
		if (task != null) {
		    List<Task> tasks = g.playedTasks.get(task.categoryId);
		    if (tasks != null) {
			for (Task t : tasks) {
			    if (taskId == t.id) {
				g.task = task;
				break;
			    }
			}
		    }
		}
	    }
	    listener.setGameData(g);
	    return true;
	} catch (FileNotFoundException e) {
	    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("resume", false).commit();
	    listener.setGameData(new GameData());
	    return false;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage(), e);
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (Exception e) {
		    Log.e("Wheel", e.getMessage(), e);
		}
	    }
	}
    }

    /**
     * Reads only the preference flag, not whether the file exists.
     */
    public static boolean isResumeAvailable(Activity activity) {
	if (activity == null) {
	    return false;
	}
	return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("resume", false);
    }

    public static void deleteResumeData(Activity activity) {
	if (activity == null) {
	    return;
	}
	activity.deleteFile(FILE_NAME);
	PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("resume", false).commit();
    }

    private static JSONArray writeWheel(GameData gameData) {
	JSONArray json = new JSONArray();
	for (int i = 0, n = gameData.wheel.size(); i < n; i++) {
	    json.put(gameData.wheel.get(i));
	}
	return json;
    }

    /**
     * Flattens all categories into one id list; readPlayedTasks regroups the ids by each task's
     * category in the database.
     */
    private static JSONArray writePlayedTasks(GameData gameData) {
	JSONArray json = new JSONArray();
	for (Long catId : gameData.playedTasks.keySet()) {
	    List<Task> tasks = gameData.playedTasks.get(catId);
	    for (int i = 0, n = tasks.size(); i < n; i++) {
		json.put(tasks.get(i).id);
	    }
	}
	return json;
    }

    /**
     * Ordered by _id and limited to categories that are enabled and checked.
     */
    private static List<Category> readGameCategories(Activity activity) {
	Cursor cursor = activity.getContentResolver().query(CategoriesEnabledNotEmptyView.VIEW.getContentLookup(), null,
		null, null, "_id");
	List<Category> categories = new ArrayList<Category>();
	if (cursor != null) {
	    try {
		while (cursor.moveToNext()) {
		    Category cat = Category.createFromCursor(cursor);
		    if (cat != null && cat.enabled && cat.checked) {
			categories.add(cat);
		    }
		}
	    } finally {
		cursor.close();
	    }
	}
	return categories;
    }

    /**
     * categoryIds holds the ids written by writeWheel. Order is kept.
     */
    private static List<Long> readWheel(GameData gameData, JSONArray categoryIds) throws JSONException {
	// Ids whose category is no longer in gameCategories are dropped, and order is kept.
	int c = categoryIds.length();
	int n = gameData.gameCategories.size();
	List<Long> wheel = new ArrayList<Long>(c);
	for (int i = 0; i < c; i++) {
	    for (int j = 0; j < n; j++) {
		long catId = categoryIds.getLong(i);
		if (catId == gameData.gameCategories.get(j).id) {
		    wheel.add(catId);
		    break;
		}
	    }
	}
	return wheel;
    }

    /**
     * Leaves out tasks that are now disabled or whose category is not on the restored wheel.
     */
    private static Map<Long, List<Task>> readPlayedTasks(Activity activity, GameData gameData, JSONArray taskIds)
	    throws JSONException {
	StringBuilder sb = new StringBuilder();
	for (int i = 0, n = taskIds.length(); i < n; i++) {
	    if (i > 0) {
		sb.append(",");
	    }
	    // numeric ids only, so nothing else can end up in the query
	    sb.append(taskIds.getLong(i));
	}
	Map<Long, List<Task>> map = new HashMap<Long, List<Task>>();
	Cursor cursor = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null,
		"_id IN(" + sb.toString() + ")", null, null);

	if (cursor != null) {
	    try {
		while (cursor.moveToNext()) {
		    Task task = Task.createFromCursor(cursor);
		    if (!task.enabled || !gameData.wheel.contains(task.categoryId)) {
			continue;
		    }
		    List<Task> list = map.get(task.categoryId);
		    if (list == null) {
			list = new ArrayList<Task>();
			map.put(task.categoryId, list);
		    }
		    list.add(task);
		}
	    } finally {
		cursor.close();
	    }
	}
	return map;
    }
}
