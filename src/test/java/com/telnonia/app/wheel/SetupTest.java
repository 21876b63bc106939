/*
 * Robolectric tests for the setup screens: password, players, pair restrictions, goal, fantasy and
 * game categories. Each test checks both what the screen shows and what was stored, reading
 * SharedPreferences, Player.getAll or the content resolver. The static helpers here (row, name,
 * players, categories, names, restrictionNames) are also used by PlayTest to get through setup.
 * Dialogs are read and answered through Screens, and loaders are waited on with waitFor.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.RestrictionsView;
import com.telnonia.app.wheel.fragment.GamePlayWheelFragment;
import com.telnonia.app.wheel.fragment.GameStartCategoriesFragment;
import com.telnonia.app.wheel.fragment.GameStartFantasyFragment;
import com.telnonia.app.wheel.fragment.GameStartGoalFragment;
import com.telnonia.app.wheel.fragment.GameStartPlayersFragment;
import com.telnonia.app.wheel.fragment.MainFragment;
import com.telnonia.app.wheel.fragment.PasswordFragment;
import com.telnonia.app.wheel.fragment.RestrictionEditFragment;
import com.telnonia.app.wheel.fragment.RestrictionListFragment;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    static ViewGroup row(GameStartPlayersFragment players, int i) {
        // Rows are the children of playersLayout, in on-screen order.
        return (ViewGroup) ((ViewGroup) players.getView().findViewById(R.id.playersLayout)).getChildAt(i);
    }

    static void name(GameStartPlayersFragment players, int i, String name) {
        ((EditText) row(players, i).findViewById(R.id.playerEdit)).setText(name);
    }

    /** Main menu, Play, players named in order (women first, then men), Continue. */
    static GameStartPlayersFragment players(MainActivity activity, String... names) {
        // The players screen starts with two rows, so the add button is clicked only from the
        // third name on.
        click(main(activity), R.id.playButton);
        GameStartPlayersFragment players = main(activity);
        for (int i = 0; i < names.length; i++) {
            if (i >= 2) {
                click(players, R.id.playerAddButton);
            }
            name(players, i, names[i]);
        }
        return players;
    }

    static GameStartCategoriesFragment categories(MainActivity activity) {
        GameStartCategoriesFragment categories = main(activity);
        // The categories list gets its adapter only once its loader finishes.
        waitFor(() -> categories.getListView().getAdapter() != null);
        return categories;
    }

    static SharedPreferences prefs(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void passwordIsSetThenChangedWithTheCurrentOne() {
        MainActivity activity = launch();
        click(main(activity), R.id.passButton);
        PasswordFragment password = main(activity);
        // With no password stored yet, the current-password field is hidden.
        assertEquals(View.GONE, password.getView().findViewById(R.id.oldPassEdit).getVisibility());
        type(password, R.id.newPassEdit, "one");
        type(password, R.id.newConfPassEdit, "two");
        menu(activity, R.id.itemSave);
        // The new password and its confirmation differ, so saving is refused with a dialog.
        assertEquals(string(R.string.pass_confirmation_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(password, R.id.newConfPassEdit, "one");
        menu(activity, R.id.itemSave);
        // The password is stored in default preferences under "pass", and saving returns to the
        // main menu.
        assertEquals("one", prefs(activity).getString("pass", null));
        assertEquals(MainFragment.class, main(activity).getClass());

        click(main(activity), R.id.passButton);
        password = main(activity);
        // Once a password exists, the current-password field is shown.
        assertEquals(View.VISIBLE, password.getView().findViewById(R.id.oldPassEdit).getVisibility());
        type(password, R.id.oldPassEdit, "wrong");
        type(password, R.id.newPassEdit, "three");
        type(password, R.id.newConfPassEdit, "three");
        menu(activity, R.id.itemSave);
        // A wrong current password blocks the change even though the new one and its confirmation
        // match.
        assertEquals(string(R.string.wrong_current_pass_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(password, R.id.oldPassEdit, "one");
        menu(activity, R.id.itemSave);
        assertEquals("three", prefs(activity).getString("pass", null));
    }

    @Test
    public void playersAreCheckedThenSaved() {
        MainActivity activity = launch();
        GameStartPlayersFragment players = players(activity);
        // With only two rows the first row's delete button is invisible; after a third row is
        // added it becomes visible.
        assertEquals(View.INVISIBLE, row(players, 0).findViewById(R.id.playerDelButton).getVisibility());
        click(players, R.id.continueButton);
        // Both names are still empty, so Continue stops with a dialog.
        assertEquals(string(R.string.no_name_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        name(players, 0, "Ann");
        name(players, 1, "Ann");
        click(players, R.id.playerAddButton);
        assertEquals(View.VISIBLE, row(players, 0).findViewById(R.id.playerDelButton).getVisibility());
        name(players, 2, "Cid");
        click(row(players, 2).findViewById(R.id.sexButton));
        // The sex button on the third row switches Cid to a man.
        assertTrue(activity.getPlayers().get(2).man);
        click(players, R.id.continueButton);
        // The dialog gives the count 2 and the repeated name Ann.
        assertEquals(string(R.string.same_name_dialog_message, 2, "Ann"), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);

        // Down to one woman and one man, then to one player.
        click(row(players, 1).findViewById(R.id.playerDelButton));
        // The activity's player list follows the rows: removing the second Ann leaves Ann and Cid.
        assertEquals(List.of("Ann", "Cid"), names(activity.getPlayers()));
        click(row(players, 1).findViewById(R.id.playerDelButton));
        click(players, R.id.continueButton);
        // A single player is refused.
        assertEquals(string(R.string.min_players_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        click(players, R.id.playerAddButton);
        name(players, 1, "Dee");
        click(players, R.id.continueButton);
        // Dee is added as a woman, so both players are women and a female-only dialog is shown;
        // confirming sets same-sex play and saves the players.
        assertEquals(string(R.string.female_only_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isSameSex());
        assertEquals(GameStartGoalFragment.class, main(activity).getClass());
        assertEquals(List.of("Ann", "Dee"), names(Player.getAll(activity)));
    }

    static List<String> names(List<Player> players) {
        return players.stream().map(p -> p.name).collect(java.util.stream.Collectors.toList());
    }

    private static RestrictionEditFragment addRestriction(MainActivity activity, int first, int second) {
        // The editor opens from the add menu item and saves with the save menu item.
        menu(activity, R.id.itemAdd);
        RestrictionEditFragment edit = main(activity);
        Spinner p1 = edit.getView().findViewById(R.id.player1Spinner);
        Spinner p2 = edit.getView().findViewById(R.id.player2Spinner);
        // Both spinners are filled by a loader, so the test waits for the three players before
        // selecting positions.
        waitFor(() -> p1.getAdapter().getCount() == 3);
        p1.setSelection(first);
        p2.setSelection(second);
        idle();
        menu(activity, R.id.itemSave);
        return edit;
    }

    @Test
    public void restrictionsPairPlayersOnce() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        GameStartPlayersFragment players = players(activity, "Ann", "Bob", "Cid");
        click(players, R.id.restrictionsButton);
        RestrictionListFragment list = main(activity);

        // Positions 0 and 0 pick the same player for both sides, which is refused.
        addRestriction(activity, 0, 0);
        assertEquals(string(R.string.restriction_same_players_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // After the refusal the editor stays open, so back is pressed to return to the list.
        activity.onBackPressed();
        idle();
        addRestriction(activity, 0, 1);
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        // Bob and Ann is refused as a duplicate of Ann and Bob, so the order of the pair does not
        // matter.
        addRestriction(activity, 1, 0);
        assertEquals(string(R.string.restriction_duplicate_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        activity.onBackPressed();
        idle();
        addRestriction(activity, 2, 1);
        waitFor(() -> list.getListAdapter().getCount() == 2);
        // Names are stored as "first & second" in the order the spinners were set.
        assertEquals(List.of("Ann & Bob", "Cid & Bob"), restrictionNames(activity));

        // Editing one opens it with its players; deleting one removes it.
        long id = list.getListAdapter().getItemId(1);
        list.switchEditFragment(id);
        idle();
        RestrictionEditFragment edit = main(activity);
        // The restriction opened in the editor has Cid as its first player, whose stored value is
        // expected to be 3.
        assertEquals(3, edit.model.player1);
        // Left and returned to, the editor still shows its players.
        controller.pause().stop().restart().resume();
        idle();
        Cursor shown = (Cursor) ((Spinner) edit.getView().findViewById(R.id.player1Spinner)).getSelectedItem();
        assertEquals("Cid", shown.getString(shown.getColumnIndexOrThrow("name")));
        activity.onBackPressed();
        idle();
        // delete asks first, and the restriction is removed only after the positive answer.
        list.delete(id);
        assertEquals(string(R.string.delete_message, "Cid & Bob"), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Ann & Bob"), restrictionNames(activity));

        // Renaming a player drops its restrictions.
        activity.onBackPressed();
        idle();
        players = main(activity);
        // Bob, in row 1, is renamed, and Continue saves the players, which removes the Ann & Bob
        // restriction.
        name(players, 1, "Bo");
        click(players, R.id.continueButton);
        assertEquals(List.of(), restrictionNames(activity));
    }

    static List<String> restrictionNames(MainActivity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Ordering by _id returns restrictions in the order they were created. The try block
        // closes the cursor.
        try (Cursor c = activity.getContentResolver().query(RestrictionsView.VIEW.getContentLookup(), null, null, null, "_id")) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void goalStoresScoreModeAndText() {
        MainActivity activity = launch();
        click(players(activity, "Ann", "Bob"), R.id.continueButton);
        GameStartGoalFragment goal = main(activity);
        // An empty score field is stored as 100.
        type(goal, R.id.goalScoreEdit, "");
        click(goal.getView().findViewById(R.id.punishementRadio));
        type(goal, R.id.goalEdit, "Wash the dishes");
        click(goal, R.id.continueButton);
        assertEquals(100, prefs(activity).getInt("goalScore", 0));
        // The punishment radio is stored as goal mode 2, and the award radio as 1.
        assertEquals(2, prefs(activity).getInt("goalMode", 0));
        assertEquals("Wash the dishes", prefs(activity).getString("goalText", null));
        assertEquals(GameStartCategoriesFragment.class, main(activity).getClass());

        activity.onBackPressed();
        idle();
        goal = main(activity);
        type(goal, R.id.goalScoreEdit, "25");
        click(goal.getView().findViewById(R.id.awardRadio));
        assertEquals(string(R.string.goalAwardLabel),
                ((android.widget.TextView) goal.getView().findViewById(R.id.goalLabel)).getText().toString());
        click(goal, R.id.continueButton);
        assertEquals(25, prefs(activity).getInt("goalScore", 0));
        assertEquals(1, prefs(activity).getInt("goalMode", 0));
    }

    @Test
    public void fantasyIsAskedOfEachPlayerInTurn() {
        MainActivity activity = launch();
        // Goal mode 0 is written before setup starts, and with it the goal screen leads to one
        // fantasy screen per player.
        prefs(activity).edit().putInt("goalMode", 0).commit();
        click(players(activity, "Ann", "Bob"), R.id.continueButton);
        click(main(activity), R.id.continueButton);
        for (String name : new String[] { "Ann", "Bob" }) {
            GameStartFantasyFragment fantasy = main(activity);
            // The title names the player whose fantasy is being asked.
            assertEquals(string(R.string.game_start_fantasy_title, name), activity.getTitle());
            type(fantasy, R.id.fantasyEdit, name + "'s wish");
            click(fantasy, R.id.continueButton);
        }
        assertEquals(GameStartCategoriesFragment.class, main(activity).getClass());
        // Each fantasy is saved with its player, in player order.
        assertEquals("Bob's wish", Player.getAll(activity).get(1).fantasy);
    }

    private static void check(GameStartCategoriesFragment categories, int position, boolean checked) {
        ListView list = categories.getListView();
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).setChecked(checked);
    }

    @Test
    public void gameCategoriesAreCheckedCountedAndSaved() {
        MainActivity activity = launch();
        Category party = new Category();
        party.name = "Party";
        party.score = 2;
        party.penalty = 2;
        // Saving one more category with a task makes 13 rows where there were 12.
        party.save(activity);
        Task task = new Task();
        task.text = "Start a party.";
        task.categoryId = party.id;
        task.save(activity);
        click(players(activity, "Ann", "Bob"), R.id.continueButton);
        click(main(activity), R.id.continueButton);
        GameStartCategoriesFragment categories = categories(activity);
        assertEquals(13, categories.getListView().getCount());
        for (int i = 1; i < 13; i++) {
            // Rows 1 to 12 are unchecked and row 0 is left checked, so one category is too few to
            // start.
            check(categories, i, false);
        }
        click(categories, R.id.continueButton);
        assertEquals(string(R.string.not_enough_categories_start_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        check(categories, 5, true);
        click(categories, R.id.continueButton);
        // With two categories checked, a dialog offers to extend the selection; the negative
        // answer keeps only the two and stays on the screen.
        assertEquals(string(R.string.extend_categories_start_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        try (Cursor c = activity.getContentResolver().query(CategoriesView.VIEW.getContentLookup(), null,
                "checked=1", null, "position")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            // Of the two checked categories, the last has position 6, the one checked at list
            // index 5.
            assertEquals(6, c.getInt(c.getColumnIndexOrThrow("position")));
        }

        for (int i = 0; i < 13; i++) {
            check(categories, i, true);
        }
        click(categories, R.id.continueButton);
        // With all 13 checked, a dialog offers to cut the selection down; accepting it starts the
        // game.
        assertEquals(string(R.string.truncate_categories_start_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GamePlayWheelFragment.class, main(activity).getClass());
        // The wheel gets the first 12 category ids, so the added Party category is left off.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L), activity.getGameData().wheel);
    }
}
