/*
 * Robolectric tests of the app's start-up and of AsyncProgressTask, all driven through helpers
 * statically imported from Screens. They check the first-run menu and the twelve rows of the
 * categories view, the two-pane layout under a large landscape configuration, and the login screen
 * that a stored "pass" preference puts before the menu. The last test follows a task's result
 * through activity recreation, a trip to the background and cancellation, with the Recorder
 * fragment appending every result to one static list.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.telnonia.app.fragments.MMobileBaseFragment;
import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.fragment.HelpFragment;
import com.telnonia.app.wheel.fragment.LoginFragment;
import com.telnonia.app.wheel.fragment.MainFragment;
import com.telnonia.app.wheel.fragment.MainLeftFragment;
import com.telnonia.app.wheel.fragment.MainRightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsCategoriesAndShowsMainMenu() {
        MainActivity activity = launch();
        MainFragment menu = main(activity);
        assertEquals(MainFragment.class, menu.getClass());
        assertEquals("Play", ((Button) menu.getView().findViewById(R.id.playButton)).getText().toString());
        for (int id : new int[] { R.id.levelsButton, R.id.tasksButton, R.id.passButton, R.id.exitButton }) {
            assertTrue(menu.getView().findViewById(id).isShown());
        }
        // The query goes through the content resolver; try-with-resources closes the cursor even
        // when the count assertion fails.
        try (Cursor c = activity.getContentResolver().query(CategoriesView.VIEW.getContentLookup(), null, null, null, null)) {
            assertEquals(12, c.getCount());
        }
    }

    /**
     * These qualifiers give a large landscape screen of 1024 by 640 dp, which is the configuration
     * under which the test expects isDual() to be true.
     */
    @Test
    @Config(qualifiers = "w1024dp-h640dp-large-land")
    public void tabletStartShowsTwoPanesAndSetupHelp() {
        MainActivity activity = launch();
        assertTrue(activity.isDual());
        assertEquals(MainLeftFragment.class, main(activity).getClass());
        assertEquals(MainRightFragment.class, pane(activity, R.id.second_fragment).getClass());

        // The play button sits in the right pane, yet the help text is then expected in the main
        // pane, and its root view is cast straight to a TextView.
        click(pane(activity, R.id.second_fragment), R.id.playButton);
        HelpFragment help = main(activity);
        assertEquals(string(R.string.help_players), ((android.widget.TextView) help.getView()).getText().toString());
    }

    @Test
    public void storedPasswordAsksForItBeforeTheMenu() {
        // commit() writes synchronously, so the stored password is already in place when launch()
        // builds the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pass", "secret").commit();
        MainActivity activity = launch();
        LoginFragment login = main(activity);

        // The password field is still empty here, and that counts as a wrong password just as
        // "wrong" does later.
        click(login, R.id.loginButton);
        assertEquals(string(R.string.wrong_current_pass_message), dialogMessage());
        // The message dialog has to be dismissed before the next attempt, or dialogMessage() would
        // go on reading the old one.
        answer(DialogInterface.BUTTON_POSITIVE);
        type(login, R.id.passEdit, "wrong");
        click(login, R.id.loginButton);
        assertEquals(string(R.string.wrong_current_pass_message), dialogMessage());
        assertSame(login, main(activity));

        answer(DialogInterface.BUTTON_POSITIVE);
        type(login, R.id.passEdit, "secret");
        click(login, R.id.loginButton);
        assertEquals(MainFragment.class, main(activity).getClass());
    }

    @Test
    public void progressTaskReportsToTheRecreatedActivity() {
        ActivityController<MainActivity> controller = start();
        MainActivity first = controller.get();
        // results is static and outlives both activities and earlier tests, so it is cleared first
        // to keep only this test's entries.
        Recorder.results.clear();
        // commitNow() attaches the Recorder synchronously, before the task is created and
        // executed.
        first.getSupportFragmentManager().beginTransaction().add(new Recorder(), "recorder").commitNow();
        new AsyncProgressTask<Void, String>(42, first, first, "Loading", false) {
            @Override
            protected String doInBackground(Void... params) {
                return "loaded";
            }
        }.execute();
        // The result is still queued on the main looper when the activity is recreated.
        MainActivity second = controller.recreate().get();
        // Runs the queued result, which must reach the recreated activity's restored Recorder and
        // be recorded once as "taskId:result".
        idle();
        assertNotSame(first, second);
        assertEquals(List.of("42:loaded"), Recorder.results);
        // Recreation restored a new Recorder instance, so the result went to a fragment other than
        // the one first added.
        assertNotSame(first.getSupportFragmentManager().findFragmentByTag("recorder"),
                second.getSupportFragmentManager().findFragmentByTag("recorder"));

        // A result that comes while the activity is in the background reaches it on its return.
        new AsyncProgressTask<Void, String>(43, second, second, "Loading", false) {
            @Override
            protected String doInBackground(Void... params) {
                return "later";
            }
        }.execute();
        // The task's result comes while the activity is stopped with its state saved; it appears
        // in the list only by the check after restart and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle();
        controller.restart().resume();
        idle();
        assertEquals(List.of("42:loaded", "43:later"), Recorder.results);

        // A task cancelled while its progress dialog shows takes the dialog away.
        AsyncProgressTask<Void, String> cancelled = new AsyncProgressTask<Void, String>(44, second, second, "Loading", true) {
            @Override
            protected String doInBackground(Void... params) {
                return "cancelled";
            }
        };
        cancelled.execute();
        // With the last constructor argument true, a progress dialog is already showing right
        // after execute().
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // false lets doInBackground run on without interruption; the idle() that follows must
        // still take the dialog down.
        cancelled.cancel(false);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A fragment that listens to the tasks of its activity, restored with it. */
    public static class Recorder extends MMobileBaseFragment {
        /**
         * Static, so entries from both the original and the recreated activity's Recorder land in
         * the same list.
         */
        static final List<String> results = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return null;
        }

        @Override
        public int getDetailFragmentId() {
            return R.id.second_fragment;
        }

        @Override
        public boolean onFinished(int taskId, Object result) {
            // ArrayList.add always returns true, so every result is reported back as handled.
            return results.add(taskId + ":" + result);
        }
    }
}
