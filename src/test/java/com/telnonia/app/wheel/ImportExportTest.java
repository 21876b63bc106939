/*
 * Exercises task export and import end to end. The task list's menu starts ImportExportActivity,
 * and the user unchecks rows. For export, the button writes the checked tasks to a pipe-separated
 * file in public Downloads once storage permission is granted. For import, it stores the checked
 * tasks of a picked file. The helpers open the task list, build the import-export screen from an
 * intent and answer its permission request by hand.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.fragment.ImportExportFragment;
import com.telnonia.app.wheel.fragment.TaskListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * The file the export is expected to write; denying the permission must leave it absent.
     */
    private final File exported = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wheel_tasks.tex");

    private MainActivity openTaskList() {
        MainActivity activity = launch();
        click(main(activity), R.id.tasksButton);
        TaskListFragment list = main(activity);
        // The list loads asynchronously, so callers read counts only after rows appear.
        waitFor(() -> list.getListAdapter().getCount() > 0);
        return activity;
    }

    private ImportExportFragment open(Intent intent) {
        // Each call builds a new activity, so one test can run the screen twice from the same
        // intent.
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class, intent).setup().get();
        idle();
        return (ImportExportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    private void answerPermission(ImportExportFragment fragment, int result) {
        // Only the last request is read, and it must ask for exactly the write permission. The
        // answer goes through the activity's own callback, as the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(fragment.getActivity()).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        fragment.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { result });
        idle();
    }

    @Test
    public void exportWritesTheCheckedTasksOnceStorageIsGranted() throws Exception {
        MainActivity activity = openTaskList();
        int count = ((TaskListFragment) main(activity)).getListAdapter().getCount();
        menu(activity, R.id.itemExport);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportExportActivity.class.getName(), intent.getComponent().getClassName());

        ImportExportFragment denied = open(intent);
        click(denied, R.id.importExportButton);
        answerPermission(denied, PackageManager.PERMISSION_DENIED);
        assertFalse(exported.exists());

        ImportExportFragment fragment = open(intent);
        ListView list = fragment.getListView();
        // The export list shows as many rows as the task list, with the first row checked at
        // first.
        assertEquals(count, list.getCount());
        assertTrue(list.isItemChecked(0));
        // Unchecked, the first task is left out.
        shadowOf(list).performItemClick(0);
        click(fragment, R.id.importExportButton);
        answerPermission(fragment, PackageManager.PERMISSION_GRANTED);
        List<String> lines = Files.readAllLines(exported.toPath(), StandardCharsets.UTF_8);
        // With the first task unchecked, the file has one line per remaining task.
        assertEquals(count - 1, lines.size());
        // Each line is pipe-separated, starting with the internal id and text and naming the
        // category rather than its id, so the import below can read it back.
        assertEquals("102|Give %ANY% a high five.|1|1|2|0|0|Easy dares|1", lines.get(0));
        assertTrue(lines.contains("302|Draw a moustache on your face with a pen.|1|0|1|0|0|Crazy dares|1"));
        assertEquals(string(R.string.export_done, exported.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        // After a successful export the toast names the file path and the screen closes.
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void importTakesTheCheckedTasksOfAFileUnderCategoriesOfTheSameName() throws Exception {
        File file = File.createTempFile("tasks", ".tex");
        // Four lines: a task for an existing category name, a disabled one for a new category, one
        // with too few fields and one the user will uncheck.
        Files.write(file.toPath(), List.of(
                "701|Tell a joke about a dog.|1|1|1|0|0|Jokes|1",
                "9001|Play charades with %ANY%.|1|0|2|0|0|Party games|0",
                "9002|A broken line|1|1",
                "9003|Skipped by the user.|1|1|1|0|0|Jokes|1"), StandardCharsets.UTF_8);
        MainActivity activity = openTaskList();
        menu(activity, R.id.itemImport);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker asks for an openable document of this MIME type; the test answers it with a
        // file URI.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("application/x-tex", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        // Picking a file makes the activity start the import screen, which lists only the 3
        // well-formed lines.
        ImportExportFragment fragment = open(shadowOf(activity).getNextStartedActivity());
        ListView list = fragment.getListView();
        assertEquals(3, list.getCount());
        // Position 2 is the last listed line; unchecking it leaves 2 of the 3 to import.
        shadowOf(list).performItemClick(2);
        click(fragment, R.id.importExportButton);
        assertEquals("2 tasks imported", ShadowToast.getTextOfLatestToast());

        try (Cursor c = activity.getContentResolver().query(CategoriesView.VIEW.getContentLookup(), null,
                "name=?", new String[] { "Party games" }, null)) {
            assertTrue(c.moveToFirst());
            // A category missing by name is created with score and penalty both 1.
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("score")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("penalty")));
            long party = c.getLong(c.getColumnIndexOrThrow("_id"));
            try (Cursor t = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null,
                    "text=?", new String[] { "Play charades with %ANY%." }, null)) {
                assertTrue(t.moveToFirst());
                assertEquals(party, t.getLong(t.getColumnIndexOrThrow("category_id")));
                assertEquals(0, t.getInt(t.getColumnIndexOrThrow("female")));
                // The task keeps its female and enabled flags from the file, both 0.
                assertEquals(0, t.getInt(t.getColumnIndexOrThrow("enabled")));
            }
        }
        try (Cursor t = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null,
                "text=? AND category_id=7", new String[] { "Tell a joke about a dog." }, null)) {
            assertEquals(1, t.getCount());
        }
        try (Cursor t = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null,
                "text IN ('A broken line', 'Skipped by the user.')", null, null)) {
            assertEquals(0, t.getCount());
        }
    }
}
