/*
 * Hosts the game's screens in one pane or two (`isDual`), swapping fragments for login, the main
 * menu, game setup, wheel play, tasks and game over. Session-wide state (players, categories, ad
 * counters) lives in `Data`, and per-game state lives in `GameData`; both are written to the
 * instance bundle and read back when the activity is recreated. Setup runs through players, goal,
 * one fantasy screen per player and categories, then `startGame`, which adds the wheel under the
 * tag "wheel". `closeTask` and `spinAgain` later find the wheel by that tag. Player switches drive
 * the interstitial-ad checks.
 */
package com.telnonia.app.wheel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.telnonia.app.Screen;
import com.telnonia.app.fragments.MMobileBaseFragment;
import com.telnonia.app.wheel.ad.AdmobInterstitialProvider;
import com.telnonia.app.wheel.ad.InterstitialProvider;
import com.telnonia.app.wheel.ad.RevmobSession;
import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.fragment.CategoryListFragment;
import com.telnonia.app.wheel.fragment.EmptyFragment;
import com.telnonia.app.wheel.fragment.GameOverFragment;
import com.telnonia.app.wheel.fragment.GamePlayLegendFragment;
import com.telnonia.app.wheel.fragment.GamePlayScoreFragment;
import com.telnonia.app.wheel.fragment.GamePlayTaskFragment;
import com.telnonia.app.wheel.fragment.GamePlayWheelFragment;
import com.telnonia.app.wheel.fragment.GameStartCategoriesFragment;
import com.telnonia.app.wheel.fragment.GameStartFantasyFragment;
import com.telnonia.app.wheel.fragment.GameStartGoalFragment;
import com.telnonia.app.wheel.fragment.GameStartPlayersFragment;
import com.telnonia.app.wheel.fragment.HelpFragment;
import com.telnonia.app.wheel.fragment.LoginFragment;
import com.telnonia.app.wheel.fragment.MainFragment;
import com.telnonia.app.wheel.fragment.MainLeftFragment;
import com.telnonia.app.wheel.fragment.MainRightFragment;
import com.telnonia.app.wheel.fragment.PasswordFragment;
import com.telnonia.app.wheel.fragment.RestrictionListFragment;
import com.telnonia.app.wheel.fragment.TaskListFragment;
import com.telnonia.app.wheel.fragment.WheelFragment;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;
import com.mopub.mobileads.MoPubConversionTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements GameListener {
    /**
     * Two minutes in milliseconds: how long after `data.startTime` the first interstitial may
     * appear.
     */
    private static final long FIRST_TIME = 2 * 60 * 1000;
    /**
     * Five minutes in milliseconds: the minimum gap after the last interstitial before a later one
     * may appear.
     */
    private static final long NEXT_TIME = 5 * 60 * 1000;
    /**
     * Session state, created lazily and kept across games; it holds the ad timing counters.
     */
    private Data data;
    /**
     * Per-game state, replaced by a fresh instance in `showGameStartPlayers`.
     */
    private GameData gameData;
    /**
     * Created with the activity and destroyed in `onDestroy`.
     */
    private InterstitialProvider interstitialProvider = new AdmobInterstitialProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.mipmap.ic_launcher);
        }
        new MoPubConversionTracker().reportAppOpen(this);
        // Only a fresh start installs the first screen; on recreation the fragment manager
        // restores the existing fragments, so adding them again would stack duplicates.
        if (savedInstanceState==null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String pass = preferences.getString("pass", null);
            // A missing or empty stored "pass" skips the login screen.
            if (pass==null || "".equals(pass)) {
                showMain(false);
            } else {
                showLogin();
            }
            gameData=new GameData();
        } else {
            data = (Data)savedInstanceState.getSerializable("dataMain");
            gameData = (GameData)savedInstanceState.getSerializable("dataWheel");
        }
        // `data` is null on a fresh start or when the bundle lacks it; `startTime` then starts the
        // clock for the first-interstitial rule.
        if (data==null) {
            data = new Data();
            data.startTime = System.currentTimeMillis();
        }
        RevmobSession.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WheelApplication)getMMobileApplication()).setCurrentActivity(this);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("dataMain", data);
        outState.putSerializable("dataWheel", gameData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A `WheelFragment` in the first pane gets the first chance at the back press; a false
        // return lets the default handling run.
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.first_fragment);
        if (fragmentById!=null && fragmentById instanceof WheelFragment) {
            if (!((WheelFragment) fragmentById).onBackPressed()) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isConfirmationNeeded() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.first_fragment);
        if (fragmentById!=null && fragmentById instanceof WheelFragment) {
            // Confirmation is needed when either the wheel fragment or the base class asks for it.
            return ((WheelFragment)fragmentById).isConfirmationNeeded() || super.isConfirmationNeeded();
        }
        else {
            return super.isConfirmationNeeded();
        }
    }

    @Override
    protected MMobileBaseFragment createEmptyFragment(Screen screen) {
        return new EmptyFragment();
    }

    @Override
    public void showTask(Player player, Task task, Category category) {
        GamePlayTaskFragment gamePlayTaskFragment = new GamePlayTaskFragment();
        gamePlayTaskFragment.player = player;
        gamePlayTaskFragment.task= task;
        gamePlayTaskFragment.category= category;
        // Failures while switching to the task screen are logged instead of propagating.
        try {
            switchFragment(gamePlayTaskFragment, "Task");
        }
        catch (Exception e) {
            Log.e("Wheel-TP",e.getMessage(), e);
        }
    }

    /**
     * Dual layouts put the fragment in the detail pane, otherwise in the main pane. Any non-null
     * name adds the transaction to the back stack, but the name itself is not used as the entry
     * name.
     */
    public void switchFragment(Fragment fragment, String name) {
        final int fragmentId;
        if (isDual()) {
            fragmentId = getDetailFragmentId();
        }
        else
        {
            fragmentId = getMainFragmentId();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentId, fragment);
        if (name!=null) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void doEndGame() {

        // Pops every back-stack entry, returning to the root screen installed without the back
        // stack. An interstitial is attempted here only if none has ever been shown
        // (`lastInterstitialTime` still 0).
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (data.lastInterstitialTime==0) {
            showInterstitial();
        }
    }

    /**
     * Starts loading an ad if none is loaded, then decides whether one is due. The first ad needs
     * more than `FIRST_TIME` since start. Later ads need more than 8 tasks and more than
     * `NEXT_TIME` since the last ad; e.g. counter 1, 9 tasks, last ad 6 minutes ago gives a show.
     * When an ad is due but not loaded, it returns false and the check repeats at the next call.
     */
    private boolean loadInterstitial() {
        if (interstitialProvider != null && !interstitialProvider.isLoaded()) {
            interstitialProvider.load(this);
        }
        if (data.interstitialsCounter==0) {
            if (System.currentTimeMillis()-data.startTime>FIRST_TIME) {
                return showInterstitial();
            }
        }
        else {
            if (data.tasksAdCounter>8 && System.currentTimeMillis() - data.lastInterstitialTime > NEXT_TIME) {
                return showInterstitial();
            }
        }
        return false;
    }

    /**
     * The counters are updated only when an ad was actually shown.
     */
    private boolean showInterstitial() {
        if (interstitialProvider != null && interstitialProvider.isLoaded()) {
            interstitialProvider.show(this);
            registerInterstitialShow();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Resetting `tasksAdCounter` restarts the 8-task requirement for the next ad.
     */
    private void registerInterstitialShow() {
        data.interstitialsCounter++;
        data.lastInterstitialTime = System.currentTimeMillis();
        data.tasksAdCounter = 0;
    }

    /**
     * Counts shown tasks for the more-than-8-tasks rule in `loadInterstitial`.
     */
    public void onShowTask() {
        data.tasksAdCounter++;
    }

    /**
     * The wheel fragment is looked up before the pop so it can be redrawn afterwards.
     */
    public void closeTask(Player player) {
        FragmentManager fm = getSupportFragmentManager();
        GamePlayWheelFragment gamePlayWheelFragment = (GamePlayWheelFragment)fm.findFragmentByTag("wheel");
        gameData.task = null;
        // The winner check runs only when the turn passes back to index 0. If a game-over screen
        // is shown, the method returns without popping the task screen or showing the switch
        // toast.
        final int newPlayer = GameController.switchPlayer(this, this, player);
        if (newPlayer==0) {
            if (checkWinner()) return;
        }
        // Pops synchronously so the task screen is gone before the wheel is redrawn.
        fm.popBackStackImmediate();
        gamePlayWheelFragment.showWheel();
        Toast.makeText(this, getString(R.string.switch_player_message, getPlayers().get(newPlayer)), Toast.LENGTH_LONG).show();
    }

    /**
     * Picks the highest scorer at or above `winningScore`, and `maxCount` counts players tied with
     * that score. Goal 10 with scores 12, 8, 12 gives `maxCount` 2, so there is no game over.
     * Scores 12, 8, 5 give winner 12, minimum 5 and losers [the 5-point player]. When no one
     * reaches the goal, `maxCount` stays 0 and play continues.
     */
    private boolean checkWinner() {
        boolean ret = false;
        if (data == null) {
            return false;
        }
        List<Player> players = getPlayers();
        Player winner = null;
        int maxCount = 0;
        int minimum = Integer.MAX_VALUE;
        for (Player player : players) {
            if (player.score >= gameData.winningScore && (winner==null || winner.score<player.score)) {
                winner = player;
                maxCount=1;
            }
            else if (winner!=null && player.score==winner.score) {
                maxCount++;
            }
            // The minimum is taken over all players, so every player sharing the lowest score is
            // listed as a loser.
            if (player.score<minimum) {
                minimum = player.score;
            }
        }
        if (maxCount==1) {
            List<Player> losers = new ArrayList<>();
            for (Player player : players) {
                if (player.score==minimum) {
                    losers.add(player);
                }
            }
            showGameOver(winner, losers);
            ret=true;
        }
        return ret;
    }

    public void spinAgain() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops synchronously, as closeTask does, so the wheel is shown only after the task screen
        // is gone.
        fm.popBackStackImmediate();
        gameData.task = null;
        GamePlayWheelFragment gamePlayWheelFragment = (GamePlayWheelFragment)fm.findFragmentByTag("wheel");
        gamePlayWheelFragment.showWheel();
    }

    public void showGameStartPlayers() {
        // Starting setup discards the previous game's `GameData`.
        gameData=new GameData();
        if (isDual()) {
            showScreen(R.string.help_players, new GameStartPlayersFragment());
        } else {
            showScreen(new GameStartPlayersFragment());
        }
    }

    public void showGameStartGoal() {
        if (isDual()) {
            showScreen(R.string.help_goal, new GameStartGoalFragment());
        } else {
            showScreen(new GameStartGoalFragment());
        }
    }

    /**
     * `playerIndex` is the player just handled, and the next one is shown. With two players, a
     * call with index 1 gives `newIndex` 2, which moves on to the categories screen.
     */
    @Override
    public void showGameStartFantasy(int playerIndex) {
        final int newIndex = playerIndex + 1;
        if (newIndex>=getPlayers().size()) {
            showGameStartCategories();
        }
        else {
            GameStartFantasyFragment gameStartFantasyFragment = new GameStartFantasyFragment();
            gameStartFantasyFragment.playerIndex = newIndex;
            if (isDual()) {
                showScreen(getString(R.string.help_fantasy, getPlayers().get(newIndex)), gameStartFantasyFragment);
            } else {
                showScreen(gameStartFantasyFragment);
            }
        }
    }

    public void showGameStartCategories() {
        if (isDual()) {
            showScreen(R.string.help_categories, new GameStartCategoriesFragment());
        } else {
            showScreen(new GameStartCategoriesFragment());
        }
    }

    public void startGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs!=null) {
            // Without a stored "goalScore" the goal is `Integer.MAX_VALUE`, so no score below it
            // can end the game in `checkWinner`.
            gameData.winningScore = prefs.getInt("goalScore", Integer.MAX_VALUE);
        }
        gameData.dataLoaded = false;
        GamePlayWheelFragment gamePlayWheelFragment = new GamePlayWheelFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The "wheel" tag is what `closeTask` and `spinAgain` use to find this fragment.
        fragmentTransaction.replace(getMainFragmentId(), gamePlayWheelFragment, "wheel");
        fragmentTransaction.addToBackStack(null);
        if (isDual()) {
            // The score pane is replaced in the same transaction, so one back press undoes both
            // panes.
            fragmentTransaction.replace(R.id.second_fragment, new GamePlayScoreFragment());
        }
        fragmentTransaction.commit();
    }

    public void showCategories() {
        showScreen(new CategoryListFragment());
    }

    public void showTasks() {
        showScreen(new TaskListFragment());
    }

    public void showLogin() {
        if (isDual()) {
            // Two separate commits: the first pane is emptied and login goes to the second.
            // Neither commit uses the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.first_fragment, new EmptyFragment()).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.second_fragment, new LoginFragment()).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().replace(R.id.first_fragment, new LoginFragment()).commit();
        }
    }

    public void showMain(boolean backToMain) {
        // With `backToMain` true, everything above the root screen is popped. Otherwise the menu
        // is installed as a new root without a back-stack entry.
        if (backToMain) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (isDual()) {
            getSupportFragmentManager().beginTransaction().replace(getMainFragmentId(), new MainLeftFragment()).replace(getDetailFragmentId(), new MainRightFragment()).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().replace(getMainFragmentId(), new MainFragment()).commit();
        }
    }

    public void showLegend(List<Category> categories) {
        GamePlayLegendFragment gamePlayLegendFragment = new GamePlayLegendFragment();
        gamePlayLegendFragment.categories = categories;
        switchFragment(gamePlayLegendFragment, getString(R.string.legend_title));
    }

    public void showScore() {
        GamePlayScoreFragment fragment = new GamePlayScoreFragment();
        switchFragment(fragment, getString(R.string.score_title));
    }

    public void showPassword() {
        showScreen(getString(R.string.pass_ask_warning), new PasswordFragment());
    }

    /**
     * In dual layouts the second pane is cleared in the same transaction, so the old detail does
     * not stay beside the new screen and back restores both panes.
     */
    private void showScreen(Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(getMainFragmentId(), fragment);
        if (isDual()) {
            trans.replace(R.id.second_fragment, new EmptyFragment());
        }
        trans.addToBackStack(null);
        trans.commit();
    }

    private void showScreen(int messageId, Fragment right) {
        showScreen(getString(messageId), right);
    }
    /**
     * Dual layouts show `message` in a help pane beside the content; single-pane layouts drop the
     * message.
     */
    private void showScreen(String message, Fragment right) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isDual()) {
            HelpFragment help = new HelpFragment();
            help.message=message;
            trans.replace(getMainFragmentId(), help);
            trans.replace(R.id.second_fragment, right);
        } else {
            trans.replace(getMainFragmentId(), right);
        }
        trans.addToBackStack(null);
        trans.commit();
    }

    public void showRestrictions() {
        showScreen("Restrictions", new RestrictionListFragment());
    }

    public boolean isSameSex() {
        return gameData.sameSex;
    }

    /**
     * Creates `data` if needed, but the flag is stored in `gameData`.
     */
    public void setSameSex(boolean sameSex) {
        if (data==null) {
            data = new Data();
        }
        gameData.sameSex = sameSex;
    }

    /**
     * Players are loaded once via `Player.getAll` and cached in `data`, so they are saved with the
     * instance state. When none are stored, two defaults are created: `Player(false)` and
     * `Player(true)`.
     */
    public List<Player> getPlayers() {
        if (data==null) {
            data = new Data();
        }
        if (data.players==null) {
            data.players= Player.getAll(this);
            if (data.players.isEmpty()) {
                data.players.add(new Player(false));
                data.players.add(new Player(true));
            }
        }
        return data.players;
    }

    /**
     * Loaded once from the enabled-non-empty categories view, ordered by "_id". A null cursor
     * leaves an empty list that stays cached until `setAllCategories` replaces it.
     */
    public List<Category> getAllCategories() {
        if (data.categories==null) {
            data.categories=new ArrayList<>();
            Cursor cursor = getContentResolver().query(CategoriesEnabledNotEmptyView.VIEW.getContentLookup(), null, null, null, "_id");
            try {
                if (cursor!=null) {
                    while (cursor.moveToNext()) {
                        data.categories.add(Category.createFromCursor(cursor));
                    }
                }
            }
            finally {
                // Closing in `finally` releases the cursor even if `createFromCursor` throws.
                if (cursor!=null) {
                    cursor.close();
                }
            }
        }
        return data.categories;
    }

    public void setAllCategories(List<Category> categories) {
        data.categories = categories;
    }

    public void setGameCategories(List<Category> categories) {
        gameData.gameCategories = categories;
    }

    /**
     * The game-over screen goes on the back stack, and then `GameSaver.deleteResumeData` is called
     * for this context.
     */
    private void showGameOver(Player winner, List<Player> losers) {
        GameOverFragment fragment = new GameOverFragment();
        fragment.winner = winner;
        fragment.losers = losers;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(getMainFragmentId(), fragment);
        ft.addToBackStack(null);
        ft.commit();
        GameSaver.deleteResumeData(this);
    }

    public GameData getGameData() {
        return gameData;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * Each player switch is the point where an interstitial may be shown; the result is ignored.
     */
    public void onPlayerSwitched(int player) {
        loadInterstitial();
    }

    @Override
    public void resetWheel() {
        // A null `gameData` is tolerated here.
        if (gameData!=null) {
            this.gameData.wheel=null;
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    /**
     * Clears the application's current-activity reference only when it still points to this
     * instance, leaving any other registered activity untouched.
     */
    private void clearReferences(){
        WheelApplication app = (WheelApplication)getMMobileApplication();
        Activity currActivity = app.getCurrentActivity();
        if (this.equals(currActivity)) {
            app.setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialProvider!=null) {
            interstitialProvider.destroy();
        }
        super.onDestroy();
    }

    /**
     * Session state saved as "dataMain" in the instance bundle.
     */
    private static class Data implements Serializable {
        private static final long serialVersionUID = -5489832252887740866L;
        public List<Player> players;
        public List<Category> categories;
        /**
         * While this is 0, `loadInterstitial` applies the first-ad time rule instead of the
         * task-count rule.
         */
        public long interstitialsCounter;
        public long lastInterstitialTime;
        public long startTime;
        /**
         * Tasks shown since the last interstitial, reset by `registerInterstitialShow`.
         */
        public int tasksAdCounter;
    }
}
