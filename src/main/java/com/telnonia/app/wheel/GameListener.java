/*
 * Callbacks the game screens implement, so that the static GameController and GameSaver can read
 * players, categories and state and drive the UI. It also holds GameData, the serializable state
 * of a running game that getGameData hands to them.
 */
package com.telnonia.app.wheel;

import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface GameListener {

    static class GameData implements Serializable {

        private static final long serialVersionUID = 3881929614344971689L;

        /**
         * -1 means no turn has started; switchPlayer turns it into 0.
         */
        public int playerIdx = -1;

        public boolean sameSex;

        public List<Long> wheel;

        /**
         * Tasks not yet drawn, keyed by category id; getTask moves each drawn task into
         * playedTasks.
         */
        public Map<Long, List<Task>> tasks;

        public Map<Long, List<Task>> playedTasks;

        public Category category;

        /**
         * The current task, set by getTask and null when no task could be drawn.
         */
        public Task task;

        public List<Category> gameCategories;

        public int winningScore;

        /**
         * Counted by loadPlayers and used to drop tasks needing more players of a sex than exist.
         */
        public int malePlayers;

        public int femalePlayers;

        /**
         * switchPlayer saves the game only once this is set.
         */
        public boolean dataLoaded;

    }

    /**
     * Called by GameController once every placeholder in the task text has been filled.
     */
    public abstract void showTask(Player player, Task task, Category category);

    /**
     * Information about game state (porting between activities)
     */
    public abstract GameData getGameData();

    public abstract void setGameData(GameData data);

    public abstract List<Category> getAllCategories();

    public abstract void setAllCategories(List<Category> categories);

    public abstract void setGameCategories(List<Category> categories);

    public abstract void showMain(boolean backToMain);

    public abstract void showCategories();

    public abstract void showGameStartCategories();

    public abstract void showGameStartPlayers();

    public abstract void showGameStartGoal();

    public abstract void showGameStartFantasy(int playerIndex);

    public abstract void startGame();

    public abstract boolean isSameSex();

    public abstract void setSameSex(boolean sameSex);

    public abstract void resetWheel();

    public abstract List<Player> getPlayers();

    public abstract void doEndGame();

    public abstract void showScore();

    public abstract void showTasks();

    public abstract void showRestrictions();

    public abstract void showPassword();

    public abstract void showLegend(List<Category> categories);

    public abstract void showLogin();

    /**
     * Called after the index has advanced and the game has been saved.
     */
    public abstract void onPlayerSwitched(int playerIdx);

    public abstract void onShowTask();

    public abstract void spinAgain();

    public abstract void closeTask(Player lastPlayer);

}
