/*
 * Robolectric tests that play a game from setup through wheel spins, task screens, the score and
 * legend screens, game over and resuming a saved game. The static helpers here build on Screens
 * for clicks and looper idling, and reuse SetupTest's helpers to get through the players and
 * categories screens. Before a game starts, tests narrow the task pool by writing straight to the
 * tasks view through the content resolver, so a spin on a given slot has a known result. Each test
 * launches its own activity; the resume test launches a second one that picks up the game the
 * first one saved.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.fragment.GameOverFragment;
import com.telnonia.app.wheel.fragment.GamePlayLegendFragment;
import com.telnonia.app.wheel.fragment.GamePlayScoreFragment;
import com.telnonia.app.wheel.fragment.GamePlayTaskFragment;
import com.telnonia.app.wheel.fragment.GamePlayWheelFragment;
import com.telnonia.app.wheel.fragment.GameStartCategoriesFragment;
import com.telnonia.app.wheel.fragment.GameStartGoalFragment;
import com.telnonia.app.wheel.fragment.GameStartPlayersFragment;
import com.telnonia.app.wheel.fragment.MainFragment;
import com.telnonia.app.wheel.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /** Leaves only the given task enabled in its category. */
    static void only(MainActivity activity, int category, int internalId) {
        // The update covers every task of the category except the given one, and it leaves that
        // task's own row untouched, so the task is expected to be enabled already.
        ContentValues cv = new ContentValues();
        cv.put("enabled", 0);
        // Both selection arguments are passed as strings; for category 1 and internalId 102 the
        // selection matches rows with category_id 1 whose internal_id is not 102.
        activity.getContentResolver().update(TasksView.VIEW.getContentLookup(), cv,
                "category_id=? AND internal_id<>?", new String[] { "" + category, "" + internalId });
    }

    /** From the main menu to the wheel: players, goal (score and the radio of a mode, text), 12 categories. */
    static GamePlayWheelFragment start(MainActivity activity, String goal, int mode, String goalText, String... names) {
        // Players are named through SetupTest.players, and Continue then leads to the goal screen,
        // which main returns next.
        click(SetupTest.players(activity, names), R.id.continueButton);
        GameStartGoalFragment goalScreen = main(activity);
        type(goalScreen, R.id.goalScoreEdit, goal);
        // mode is the view id of a radio button on the goal screen, and that button is clicked
        // directly.
        click(goalScreen.getView().findViewById(mode));
        type(goalScreen, R.id.goalEdit, goalText);
        click(goalScreen, R.id.continueButton);
        click(SetupTest.categories(activity), R.id.continueButton);
        // Game data loads off the main thread, so the test polls dataLoaded instead of idling the
        // looper once.
        waitFor(() -> activity.getGameData().dataLoaded);
        // The cast to GamePlayWheelFragment is inferred from the return type, so a different
        // screen in the main pane fails here with a ClassCastException.
        return main(activity);
    }

    /**
     * onStopSpinning is called with the wanted slot, so no spin animation runs and the result is
     * not random. The wheel is found by its "wheel" tag, not through the main pane.
     */
    static <T extends android.support.v4.app.Fragment> T spin(MainActivity activity, int slot) {
        GamePlayWheelFragment wheel = (GamePlayWheelFragment) activity.getSupportFragmentManager().findFragmentByTag("wheel");
        wheel.onStopSpinning(slot);
        // Idling lets the screen that the spin opens be committed before the main pane is read.
        idle();
        return main(activity);
    }

    static String text(android.support.v4.app.Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void spinGivesATaskSuitedToThePlayer() {
        MainActivity activity = launch();
        ContentValues move = new ContentValues();
        move.put("category_id", 2);
        // Task 105 is moved into category 2 so that it is the only task left enabled there.
        activity.getContentResolver().update(TasksView.VIEW.getContentLookup(), move, "internal_id=105", null);
        only(activity, 1, 102);
        only(activity, 2, 105);
        ContentValues maleOnly = new ContentValues();
        maleOnly.put("female", 0);
        // Category 3 keeps only tasks with female set to 0, so none of them can go to Ann.
        activity.getContentResolver().update(TasksView.VIEW.getContentLookup(), maleOnly, "category_id=3", null);
        // The "$" in "Ca$h" must come out literally wherever the name is put into a task text.
        start(activity, "", R.id.awardRadio, "", "Ann", "Ca$h", "Cid");
        assertEquals("Ann", activity.getTitle());

        GamePlayTaskFragment task = spin(activity, 1);
        assertEquals(string(R.string.level_easy), text(task, R.id.categoryText));
        String shown = text(task, R.id.taskText);
        // Task 102 names another player, and either of the two others is accepted.
        assertTrue(shown, shown.equals("Give Ca$h a high five.") || shown.equals("Give Cid a high five."));
        activity.spinAgain();
        idle();
        assertEquals("Compliment Ca$h on their outfit.", text(spin(activity, 2), R.id.taskText));
        activity.spinAgain();
        idle();
        spin(activity, 3);
        // Ann is a woman and slot 3 holds only tasks barred to women, so no task is found and a
        // dialog names that category.
        assertEquals(string(R.string.no_task_message, string(R.string.level_crazy)), dialogMessage());
    }

    @Test
    public void sameSexGameStartsAndGivesTasksOfThatSex() {
        MainActivity activity = launch();
        GameStartPlayersFragment players = SetupTest.players(activity, "Al", "Bob");
        // The sex button on the first row switches Al to a man, so both players are men.
        click(SetupTest.row(players, 0).findViewById(R.id.sexButton));
        click(players, R.id.continueButton);
        assertEquals(string(R.string.male_only_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The goal screen is passed with its default values.
        click(main(activity), R.id.continueButton);
        click(SetupTest.categories(activity), R.id.continueButton);
        waitFor(() -> activity.getGameData().dataLoaded);
        assertEquals("Al", activity.getTitle());
        GamePlayTaskFragment task = spin(activity, 3);
        // The task text is the assertion message, so a failure shows which task was given.
        assertTrue(task.task.text, task.task.male);
    }

    @Test
    public void taskScreenScoresTimesAndSpinsAgain() {
        // A controller is kept instead of launch() so that the activity can be recreated in the
        // middle of the test.
        ActivityController<MainActivity> controller = Screens.start();
        MainActivity activity = controller.get();
        only(activity, 1, 101);
        List<Object> players = new ArrayList<>();
        // Every media source gets a default MediaInfo, so creating a player for the timer's sound
        // succeeds under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Each MediaPlayer that is created is recorded, so the size of the list counts the sounds
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start(activity, "", R.id.awardRadio, "", "Ann", "Bob");

        GamePlayTaskFragment task = spin(activity, 1);
        assertEquals("Stand on one leg for 30 seconds.", text(task, R.id.taskText));
        assertEquals("Done (+1)", text(task, R.id.doneButton));
        assertEquals("Chicken (-5)", text(task, R.id.chickenButton));
        click(task, R.id.timerButton);
        // 28 of the task's 30 seconds pass before the activity is recreated.
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        // Recreated while it runs (a second passes), the timer counts on from its start.
        activity = controller.recreate().get();
        task = main(activity);
        Chronometer timer = task.getView().findViewById(R.id.timer);
        // Ticks are invoked by hand, so the listener's check runs exactly at the chosen moments.
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        // About 29 seconds have passed, still short of 30, so no sound has started yet.
        assertEquals(0, players.size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        // At about 31 seconds the two ticks start exactly one sound, so a tick after the time is
        // up does not start another.
        assertEquals(1, players.size());
        click(task, R.id.timerButton);

        // Done adds Ann's +1, and the turn passes to Bob with a toast.
        click(task, R.id.doneButton);
        assertEquals(string(R.string.switch_player_message, "Bob"), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", activity.getTitle());
        click(spin(activity, 1), R.id.chickenButton);
        // Stored players come in the order Ann, Bob: Ann has 1 point from one task done, and Bob
        // has -5 from one task rejected.
        List<Player> stored = Player.getAll(activity);
        assertEquals(1, stored.get(0).score);
        assertEquals(1, stored.get(0).tasks);
        assertEquals(-5, stored.get(1).score);
        assertEquals(1, stored.get(1).rejected);

        spin(activity, 1);
        // After confirming the spin-again item, the screen returns to the wheel, the current task
        // is cleared, and Ann keeps her turn.
        menu(activity, R.id.spinAgainItem);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GamePlayWheelFragment.class, main(activity).getClass());
        assertNull(activity.getGameData().task);
        assertEquals("Ann", activity.getTitle());
    }

    @Test
    public void scoreLegendCategoriesAndBack() {
        MainActivity activity = launch();
        GamePlayWheelFragment wheel = start(activity, "", R.id.awardRadio, "", "Ann", "Bob");
        // Slot 4 is used throughout these tests for tasks scored +1 when done and -5 when
        // rejected. Here Ann rejects and Bob completes.
        click(spin(activity, 4), R.id.chickenButton);
        click(spin(activity, 4), R.id.doneButton);

        click(wheel, R.id.scoreButton);
        GamePlayScoreFragment score = main(activity);
        // With the goal field left empty, the winning score shown is 100.
        assertEquals(string(R.string.scoreWinningScore, 100), text(score, R.id.winningScoreLabel));
        ViewGroup table = score.getView().findViewById(R.id.tablePanel);
        // Bob (+1) is expected in child 1 and Ann's -5 in child 2, so the table lists the higher
        // score first, after its first child.
        assertEquals("Bob", ((TextView) ((ViewGroup) table.getChildAt(1)).findViewById(R.id.playerText)).getText());
        assertEquals("-5", ((TextView) ((ViewGroup) table.getChildAt(2)).findViewById(R.id.scoreText)).getText());
        activity.onBackPressed();
        idle();

        click(wheel, R.id.legendButton);
        GamePlayLegendFragment legend = main(activity);
        ListView list = legend.getListView();
        // The legend has one row for each of the 12 wheel categories.
        assertEquals(12, list.getCount());
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals(string(R.string.level_easy), ((TextView) first.findViewById(R.id.name)).getText());
        assertEquals(0xff743304, ((ColorDrawable) first.findViewById(R.id.rowLayout).getBackground()).getColor());
        activity.onBackPressed();
        idle();

        // The menu item id is spelled categoiesItem in the resources.
        menu(activity, R.id.categoiesItem);
        assertEquals(GameStartCategoriesFragment.class, main(activity).getClass());
        activity.onBackPressed();
        idle();
        // The first back press returns from categories to the wheel. The second one asks whether
        // to stop the game, and confirming leads to the main menu.
        activity.onBackPressed();
        idle();
        assertEquals(string(R.string.stop_game_confirmation_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainFragment.class, main(activity).getClass());
    }

    @Test
    public void singleTopScorerAtTheGoalWinsTheAward() {
        MainActivity activity = launch();
        // With a goal of 1, Ann's single done task reaches the goal.
        start(activity, "1", R.id.awardRadio, "A cake", "Ann", "Bob");
        click(spin(activity, 4), R.id.doneButton);
        click(spin(activity, 4), R.id.chickenButton);
        // The game ends only after Bob's turn, so the round is played out before Ann is shown as
        // winner of the award.
        GameOverFragment over = main(activity);
        assertEquals(string(R.string.game_over_winner, "Ann"), text(over, R.id.winnerText));
        assertEquals(string(R.string.game_over_award, "Ann"), text(over, R.id.goalLabel));
        assertEquals("A cake", text(over, R.id.goalText));
        // Once the game is over, no saved game is left to resume.
        assertFalse(GameSaver.isResumeAvailable(activity));
        click(over, R.id.homeButton);
        assertEquals(MainFragment.class, main(activity).getClass());
    }

    @Test
    public void tiePlaysOnUntilOneLeadsThenLosersArePunished() {
        MainActivity activity = launch();
        // Three players with a goal of 1 in punishment mode.
        start(activity, "1", R.id.punishementRadio, "Sing a song", "Ann", "Bob", "Cid");
        click(spin(activity, 4), R.id.doneButton);
        click(spin(activity, 4), R.id.doneButton);
        click(spin(activity, 4), R.id.chickenButton);
        // After round one Ann and Bob are tied at 1 and Cid has -5, so play goes on.
        assertEquals(GamePlayWheelFragment.class, main(activity).getClass());
        click(spin(activity, 4), R.id.chickenButton);
        click(spin(activity, 4), R.id.doneButton);
        click(spin(activity, 4), R.id.chickenButton);
        // After round two Ann has -4, Bob 2 and Cid -10: Bob wins alone, and Cid, lowest, gets the
        // punishment.
        GameOverFragment over = main(activity);
        assertEquals(string(R.string.game_over_winner, "Bob"), text(over, R.id.winnerText));
        assertEquals(string(R.string.game_over_loser, "Cid"), text(over, R.id.goalLabel));
        assertEquals("Sing a song", text(over, R.id.goalText));
    }

    @Test
    public void resumedGameContinuesWithThePendingTask() {
        MainActivity activity = launch();
        start(activity, "", R.id.awardRadio, "", "Ann", "Bob");
        click(spin(activity, 4), R.id.doneButton);
        // Bob is left holding an unfinished task from slot 5 while the first activity still
        // exists.
        GamePlayTaskFragment pending = spin(activity, 5);
        List<Long> wheel = activity.getGameData().wheel;

        MainActivity again = launch();
        // The second activity finds the saved game, and Play asks whether to resume it.
        click(main(again), R.id.playButton);
        assertEquals(string(R.string.resume_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> again.getGameData().dataLoaded);
        GamePlayTaskFragment task = main(again);
        assertEquals(pending.task.id, task.task.id);
        assertEquals("Bob", task.player.name);
        assertEquals(wheel, again.getGameData().wheel);
        // Ann's done task and Bob's pending one make two played tasks. Ann's score of 1 and the
        // wheel layout are restored with them.
        assertEquals(2, again.getGameData().playedTasks.size());
        assertEquals(1, again.getPlayers().get(0).score);
    }
}
