/*
 * Static helpers shared by the tests to launch MainActivity under Robolectric and drive its
 * screens. After each action they idle the main looper, so fragment transactions, dialogs and
 * posted results take effect before the test reads the screen. Work done on other threads is
 * waited for by polling. Dialog helpers read the latest AlertDialog that Robolectric recorded.
 */
package com.telnonia.app.wheel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app as the launcher does and drives its screens.
 */
public final class Screens {
    private Screens() {
    }

    public static MainActivity launch() {
        return start().get();
    }

    public static ActivityController<MainActivity> start() {
        // AsyncTasks run on the caller's thread; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds; loaders answer from their own threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds from now, in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling first delivers results that were posted to the main looper before the
            // condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short sleep gives loader threads time to finish before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T pane(MainActivity activity, int id) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the result
        // is assigned.
        return (T) activity.getSupportFragmentManager().findFragmentById(id);
    }

    public static <T extends Fragment> T main(MainActivity activity) {
        // The first_fragment pane holds the screen that is currently shown.
        return pane(activity, R.id.first_fragment);
    }

    public static void click(View view) {
        // After the click, idling commits whatever the handler posted, such as a screen change or
        // a dialog.
        view.performClick();
        idle();
    }

    public static void click(Fragment fragment, int id) {
        click(fragment.getView().findViewById(id));
    }

    public static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    public static void menu(MainActivity activity, int id) {
        // Robolectric delivers the menu item as if it had been selected, and idling then lets the
        // resulting actions run.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        // A dialog that is dismissed or was never shown gives null, so an assertion on its message
        // fails instead of matching an old dialog.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses a button of the latest dialog, then dismisses it as the framework does. */
    public static void answer(int which) {
        AlertDialog dialog = dialog();
        dialog.getButton(which).performClick();
        // A button click posts the dialog's dismissal to the looper, so idling completes it.
        idle();
    }

    public static String string(int id, Object... args) {
        // Without arguments the plain getString is used, so the resource text is not run through a
        // formatter.
        return args.length == 0 ? RuntimeEnvironment.getApplication().getString(id)
                : RuntimeEnvironment.getApplication().getString(id, args);
    }
}
