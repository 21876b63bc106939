/*
 * Runs the turns of a wheel game on the state in GameListener.GameData. It counts players by sex,
 * fills a 12-slot wheel with category ids, loads each category's enabled tasks from the tasks
 * content view and filters them by the players present. It then hands out one task per turn. Drawn
 * tasks move from gameData.tasks to gameData.playedTasks, and played ones are recycled when a
 * category has nothing left for the player. Before a task is shown, its placeholders are replaced
 * with names of other players picked at random. loadPlayers must run before loadTasks, because the
 * sex counts feed the task filters.
 */
package com.telnonia.app.wheel;

import android.app.Activity;
import android.database.Cursor;

import com.telnonia.app.wheel.GameListener.GameData;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

public class GameController {

    /**
     * Adds to the counts already in gameData and never resets them; a new GameData starts both at
     * zero.
     */
    public static void loadPlayers(GameListener listener) {
	GameData gameData = listener.getGameData();
	for (Player p : listener.getPlayers()) {
	    if (p.man) {
		gameData.malePlayers++;
	    } else {
		gameData.femalePlayers++;
	    }
	}
    }

    /**
     * Fills 12 slots by cycling through gameCategories and shuffling that list in place each time
     * it runs out. With 5 categories, slots 0 to 4 follow the current order, slots 5 to 9 a
     * shuffled order and slots 10 and 11 another. The list must hold at least one category.
     */
    public static void createWheel(GameData gameData) {
	gameData.wheel = new ArrayList<Long>();
	List<Category> list = gameData.gameCategories;
	for (int i = 0, cur = 0; i < 12; i++, cur++) {
	    if (cur >= list.size()) {
		Collections.shuffle(list);
		cur = 0;
	    }
	    gameData.wheel.add(list.get(cur).id);
	}
    }

    /**
     * Copies score, tasks and rejected from lastPlayer onto the entry of the player whose turn
     * ends and saves that player. It then advances playerIdx cyclically: -1 and the last index
     * both go to 0, so with 3 players the order is 0, 1, 2, 0. Returns the new index, or -1 when
     * listener or its data is null.
     */
    public static int switchPlayer(Activity activity, GameListener listener, Player lastPlayer) {
	if (listener == null) {
	    return -1;
	}
	GameData gameData = listener.getGameData();
	if (gameData == null) {
	    return -1;
	}
	List<Player> players = listener.getPlayers();
	// On the first call playerIdx is -1, so there is no finished turn to store.
	if (gameData.playerIdx != -1 && lastPlayer != null) {
	    Player player = players.get(gameData.playerIdx);
	    player.score = lastPlayer.score;
	    player.tasks = lastPlayer.tasks;
	    player.rejected = lastPlayer.rejected;
	    player.save(activity);
	}
	if (gameData.playerIdx == -1 || gameData.playerIdx == players.size() - 1) {
	    gameData.playerIdx = 0;
	} else {
	    gameData.playerIdx++;
	}
	if (gameData.dataLoaded) {
	    GameSaver.save(activity, gameData);
	}
	listener.onPlayerSwitched(gameData.playerIdx);
	return gameData.playerIdx;
    }

    /**
     * Thrown by the task query when no activity is available to reach the content resolver.
     */
    public static class LoadException extends Exception {
	private static final long serialVersionUID = 4599283981945983790L;
    }

    /**
     * Rebuilds gameData.tasks for each category of getAllCategories but keeps playedTasks, so
     * tasks already drawn are taken out again. Does nothing when activity or listener is null.
     */
    public static void loadTasks(Activity activity, GameListener listener) throws LoadException {
	if (activity == null) {
	    return;
	}
	if (listener == null) {
	    return;
	}
	GameData gameData = listener.getGameData();
	gameData.tasks = new HashMap<Long, List<Task>>();
	if (gameData.playedTasks == null) {
	    gameData.playedTasks = new HashMap<Long, List<Task>>();
	}
	List<Category> categories = listener.getAllCategories();
	for (Category cat : categories) {
	    loadData(activity, listener, cat);
	}
    }

    /**
     * Neutral tasks come first. After them come tasks for the current player's sex in a same-sex
     * game, or for both sexes otherwise; in the same-sex case playerIdx must point at a player.
     * Each part is shuffled on its own, so order is random within a part but not across parts.
     */
    private static void loadData(Activity activity, GameListener listener, Category category) throws LoadException {
	if (activity == null || listener == null) {
	    return;
	}
	GameData gameData = listener.getGameData();
	if (gameData == null) {
	    return;
	}
	List<Task> list = loadNeutral(activity, listener, category);
	if (listener.isSameSex()) {
	    if (listener.getPlayers().get(gameData.playerIdx).man) {
		list.addAll(loadMale(activity, listener, category));
	    } else {
		list.addAll(loadFemale(activity, listener, category));
	    }
	} else {
	    list.addAll(loadMale(activity, listener, category));
	    list.addAll(loadFemale(activity, listener, category));
	}
	gameData.tasks.put(category.id, list);
	// Runs after each category is stored and sweeps all categories, so played tasks leave every
	// list loaded so far.
	removePlayedTasks(listener);
    }

    /**
     * The two strings are the female and male flags, in that order; neutral tasks have both set to
     * 1.
     */
    private static List<Task> loadNeutral(Activity activity, GameListener listener, Category category)
	    throws LoadException {
	return loadTasks(activity, listener, category, new String[] { "1", "1" });
    }

    private static List<Task> loadFemale(Activity activity, GameListener listener, Category category)
	    throws LoadException {
	return loadTasks(activity, listener, category, new String[] { "1", "0" });
    }

    private static List<Task> loadMale(Activity activity, GameListener listener, Category category)
	    throws LoadException {
	return loadTasks(activity, listener, category, new String[] { "0", "1" });
    }

    /**
     * Queries the enabled tasks of one category with the given sex flags. It raises each task's
     * minimums from its placeholders and drops the tasks the current players can't fill. Returns a
     * shuffled list, which is empty when the query yields no cursor.
     */
    private static List<Task> loadTasks(Activity activity, GameListener listener, Category category, String[] sex)
	    throws LoadException {
	String sel = "female=? AND male=? AND enabled=1 AND category_id=?";
	String[] selArgs = new String[] { sex[0], sex[1], Long.toString(category.id) };
	List<Task> list = new ArrayList<Task>();
	if (activity == null) {
	    throw new LoadException();
	}
	Cursor cursor = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null, sel, selArgs, null);
	if (cursor != null) {
	    try {
		GameData gameData = listener.getGameData();
		while (cursor.moveToNext()) {
		    if (listener == null) {
			throw new LoadException();
		    }
		    Task task = Task.createFromCursor(cursor);
		    updateMinValues(task);
		    // A task is skipped when it needs the opposite sex in a same-sex game, or more players
		    // than exist, or more opposite-sex players than exist. It is also skipped when it
		    // needs at least as many same-sex players as exist, unless that count is zero. For
		    // example, a female task with minSameSex 1 and femalePlayers 1 is skipped, because the
		    // only woman is the one taking the turn.
		    if ((listener.isSameSex() && task.minOppositeSex > 0)
			    || task.minPlayers > listener.getPlayers().size()
			    ||

			    (task.minOppositeSex > 0
				    && ((task.female && task.minOppositeSex > gameData.malePlayers) || (task.male && task.minOppositeSex > gameData.femalePlayers)))
			    ||
			    (task.minSameSex > 0
				    && ((task.female && task.minSameSex >= gameData.femalePlayers && gameData.femalePlayers > 0) || (task.male
					    && task.minSameSex >= gameData.malePlayers && gameData.malePlayers > 0)))) {
			continue;
		    }
		    list.add(task);
		}
	    } finally {
		cursor.close();
	    }
	}
	Collections.shuffle(list);
	return list;
    }

    /**
     * Removal uses List.remove(Object), so it relies on Task.equals matching a task loaded again
     * from the database.
     */
    private static void removePlayedTasks(GameListener listener) {
	if (listener != null) {
	    List<Category> categories = listener.getAllCategories();
	    GameData gameData = listener.getGameData();
	    for (Category cat : categories) {
		List<Task> tasks = gameData.tasks.get(cat.id);
		if (tasks != null) {
		    List<Task> playedTasks = gameData.playedTasks.get(cat.id);
		    if (playedTasks != null) {
			for (int i = 0, n = playedTasks.size(); i < n; i++) {
			    Task task = playedTasks.get(i);
			    tasks.remove(task);
			}
		    }
		}
	    }
	}
    }

    /**
     * Draws the next task of gameData.category for the current player: the first suitable
     * remaining task moves to playedTasks and becomes gameData.task. If none is suitable, every
     * suitable played task returns to the remaining list, which is shuffled, and the draw is
     * repeated. Returns null when listener is null or the category has no task for the player's
     * sex at all.
     */
    public static Task getTask(GameListener listener) {
	if (listener != null) {
	    GameData gameData = listener.getGameData();
	    Player player = listener.getPlayers().get(gameData.playerIdx);

	    List<Task> tasks = gameData.tasks.get(gameData.category.id);
	    if (tasks == null) {
		tasks = new ArrayList<Task>(0);
		gameData.tasks.put(gameData.category.id, tasks);
	    }

	    List<Task> playedTasks = gameData.playedTasks.get(gameData.category.id);
	    if (playedTasks == null) {
		playedTasks = new ArrayList<Task>();
		gameData.playedTasks.put(gameData.category.id, playedTasks);
	    }

	    int len = tasks.size();
	    // Cleared first so that a failed draw leaves no task from an earlier turn.
	    gameData.task = null;
	    for (int i = 0; i < len; i++) {
		Task task = tasks.get(i);
		if (isSuitableForPlayer(player, task)) {
		    gameData.task = task;
		    playedTasks.add(task);
		    tasks.remove(task);
		    return task;
		}
	    }
	    if (playedTasks.size() > 0) {
		len = playedTasks.size();
		List<Long> suitableIds = new ArrayList<Long>();
		for (int i = 0; i < len; i++) {
		    Task task = playedTasks.get(i);
		    if (isSuitableForPlayer(player, task)) {
			tasks.add(task);
			suitableIds.add(task.id);
		    }
		}
		// Removed in a second pass, since removing while walking playedTasks above would shift its
		// indexes; each id removes only its first match.
		for (long id : suitableIds) {
		    for (Task task : playedTasks) {
			if (id == task.id) {
			    playedTasks.remove(task);
			    break;
			}
		    }
		}
		// Every recycled task passed isSuitableForPlayer, so this loop always finds one when
		// suitableIds is not empty.
		if (!suitableIds.isEmpty()) {
		    Collections.shuffle(tasks);
		    len = tasks.size();
		    for (int i = 0; i < len; i++) {
			Task task = tasks.get(i);
			if (isSuitableForPlayer(player, task)) {
			    gameData.task = task;
			    playedTasks.add(task);
			    tasks.remove(task);
			    return task;
			}
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Neutral tasks have both flags set, so they suit any player.
     */
    private static boolean isSuitableForPlayer(Player player, Task task) {
	return (task.male && player.man) || (task.female && !player.man);
    }

    /**
     * Resets displayText to the raw task text, fills its placeholders, shows the task and saves
     * the game either way. gameData.task must be set. Returns false when some placeholder has no
     * eligible player left.
     */
    public static boolean showTask(Activity activity, GameListener listener) {
	if (listener == null) {
	    return false;
	}
	listener.onShowTask();
	GameData gameData = listener.getGameData();
	gameData.task.displayText = gameData.task.text;
	boolean showed = displayTask(activity, listener, new ArrayList<Player>());
	GameSaver.save(activity, gameData);
	return showed;
    }

    /**
     * Each pass fills one placeholder, checking %SAME SEX%, then %OPPOSITE SEX%, then %ANY%, and
     * recurses through replaceAndDisplay. Only when no placeholder is left does the listener get
     * the task with the current player. coworkers holds the players already named, so no one is
     * named twice.
     */
    private static boolean displayTask(Activity activity, GameListener listener, List<Player> coworkers) {
	if (listener == null) {
	    return false;
	}
	GameData gameData = listener.getGameData();
	if (gameData.task.displayText.contains("%SAME SEX%")) {
	    return selecOtherPlayer(activity, listener, "%SAME SEX%", coworkers);
	} else if (gameData.task.displayText.contains("%OPPOSITE SEX%")) {
	    return selecOtherPlayer(activity, listener, "%OPPOSITE SEX%", coworkers);
	} else if (gameData.task.displayText.contains("%ANY%")) {
	    return selecOtherPlayer(activity, listener, "%ANY%", coworkers);
	} else {
	    List<Player> players = listener.getPlayers();
	    listener.showTask(players.get(gameData.playerIdx), gameData.task, gameData.category);
	}
	return true;
    }

    /**
     * Candidates are all players except the current one and those in coworkers, further limited by
     * sex for the two sex codes. With A (man, current), B (woman) and C (man), the text %OPPOSITE
     * SEX% then %ANY% gets B first, then C, since A and B are excluded.
     */
    private static boolean selecOtherPlayer(Activity activity, GameListener listener, String code,
	    List<Player> coworkers) {
	if (listener == null) {
	    return false;
	}
	List<Player> players = new ArrayList<Player>();
	List<Player> gamePlayers = listener.getPlayers();
	GameData gameData = listener.getGameData();
	Player player = gamePlayers.get(gameData.playerIdx);
	for (Player p : gamePlayers) {
	    if (player.equals(p)) {
		continue;
	    }
	    if (coworkers.contains(p)) {
		continue;
	    }
	    if ("%SAME SEX%".equals(code) && p.man != player.man) {
		continue;
	    }
	    if ("%OPPOSITE SEX%".equals(code) && p.man == player.man) {
		continue;
	    }
	    players.add(p);
	}
	if (players.isEmpty()) {
	    return false;
	}
	if (players.size() == 1) {
	    return replaceAndDisplay(activity, listener, code, players.get(0), coworkers);
	} else {
	    Random r = new Random();
	    int otherPlayerIdx = r.nextInt(players.size());
	    return replaceAndDisplay(activity, listener, code, players.get(otherPlayerIdx), coworkers);
	}
    }

    private static boolean replaceAndDisplay(Activity activity, GameListener listener, String code, Player player,
	    List<Player> coworkers) {
	if (listener == null) {
	    return false;
	}
	GameData gameData = listener.getGameData();
	// Replaces only the first occurrence. Further occurrences are filled on later passes with
	// other players. The name is inserted as written, even with "$" or a backslash.
	gameData.task.displayText = gameData.task.displayText.replaceFirst(code, Matcher.quoteReplacement(player.name));
	// Added before the next pass so that this player is excluded from later picks.
	coworkers.add(player);
	return displayTask(activity, listener, coworkers);
    }

    /**
     * Counts each placeholder in the text and raises minPlayers, minSameSex and minOppositeSex to
     * at least those counts; stored values are never lowered. anyCount starts at 1 for the player
     * taking the turn, so one %ANY% plus one %SAME SEX% gives minPlayers 3 and minSameSex 1.
     */
    private static void updateMinValues(Task task) {
	int anyCount = 1;
	int sameCount = 0;
	int oppositeCount = 0;

	int i = 0;
	do {
	    i = task.text.indexOf("%ANY%", i);
	    if (i < 0) {
		break;
	    }
	    anyCount++;
	    // Steps past the match so indexOf does not find it again.
	    i++;
	} while (true);

	i = 0;
	do {
	    i = task.text.indexOf("%SAME SEX%", i);
	    if (i < 0) {
		break;
	    }
	    sameCount++;
	    i++;
	} while (true);

	i = 0;
	do {
	    i = task.text.indexOf("%OPPOSITE SEX%", i);
	    if (i < 0) {
		break;
	    }
	    oppositeCount++;
	    i++;
	} while (true);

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
    }

}
