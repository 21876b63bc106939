/*
 * Drives the category and task management screens of MainActivity as a user would: listing,
 * adding, searching, editing and deleting, with confirmation dialogs answered in turn. Results are
 * read back through the list adapters and the ContentResolver. Each step waits for the
 * asynchronous list reload before checking. The task test keeps its activity controller so it can
 * recreate the activity at the end.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.fragment.CategoryEditFragment;
import com.telnonia.app.wheel.fragment.CategoryListFragment;
import com.telnonia.app.wheel.fragment.TaskEditFragment;
import com.telnonia.app.wheel.fragment.TaskListFragment;
import com.telnonia.app.wheel.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    /**
     * The selection is used without arguments, so its values are written into it directly.
     */
    private static int count(MainActivity activity, android.net.Uri uri, String selection) {
        try (Cursor c = activity.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static boolean saveShown(MainActivity activity) {
        // Pending work runs first so the toolbar menu reflects the latest input before visibility
        // is read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemSave).isVisible();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no view to reuse, and reads its text1
        // label.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void categoriesAreListedSearchedEditedAndDeleted() {
        MainActivity activity = launch();
        click(main(activity), R.id.levelsButton);
        CategoryListFragment list = main(activity);
        waitFor(() -> list.getListView().getCount() == 12);
        assertEquals(string(R.string.level_easy), row(list.getListView(), 0));

        menu(activity, R.id.itemAdd);
        CategoryEditFragment edit = main(activity);
        type(edit, R.id.nameEdit, "Party");
        type(edit, R.id.scoreEdit, "4");
        // With the penalty still empty Save is hidden; it appears once the penalty is typed.
        assertFalse(saveShown(activity));
        type(edit, R.id.penaltyEdit, "2");
        assertTrue(saveShown(activity));
        menu(activity, R.id.itemSave);
        waitFor(() -> list.getListView().getCount() == 13);
        // The new category is appended as the 13th row, at position 12.
        assertEquals("Party", row(list.getListView(), 12));

        // A row opens its category with its task counts; an edit is saved.
        shadowOf(list.getListView()).performItemClick(6);
        // Row 6 is the jokes category, and its tasks field shows 4.
        idle();
        edit = main(activity);
        assertEquals(string(R.string.level_jokes), ((EditText) edit.getView().findViewById(R.id.nameEdit)).getText().toString());
        assertEquals("4", ((TextView) edit.getView().findViewById(R.id.tasksView)).getText().toString());
        ((CheckBox) edit.getView().findViewById(R.id.enabledCheck)).setChecked(false);
        menu(activity, R.id.itemSave);
        // Unchecking enabled and saving leaves exactly one disabled category.
        waitFor(() -> count(activity, CategoriesView.VIEW.getContentLookup(), "enabled=0") == 1);

        menu(activity, R.id.itemSearch);
        // Search toggles a filter box: "Jok" narrows the list to 2 rows, and toggling search again
        // clears the filter back to 13.
        type(list, R.id.filter, "Jok");
        waitFor(() -> list.getListView().getCount() == 2);
        menu(activity, R.id.itemSearch);
        waitFor(() -> list.getListView().getCount() == 13);

        // Empty: deleted on confirmation.
        list.delete(list.getListView().getAdapter().getItemId(12));
        // For an empty category, deleting by id asks once and quotes the category's name.
        assertEquals(string(R.string.delete_message, "Party"), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getListView().getCount() == 12);

        // With tasks: moved to the first other category by name, Animals.
        list.delete(7);
        // Here 7 is a category id. The first answer confirms, and the second dialog offers to move
        // its 4 tasks and is accepted.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format(string(R.string.category_delete_move_message), 4), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getListView().getCount() == 11);
        // Category 10 then holds 8 tasks, the moved ones included.
        assertEquals(8, count(activity, TasksView.VIEW.getContentLookup(), "category_id=10"));

        // Or deleted with them.
        list.delete(8);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The neutral button on the move dialog switches to deleting the tasks too, which asks for
        // one more confirmation.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(String.format(string(R.string.category_delete_all_tasks_message), 4), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getListView().getCount() == 10);
        assertEquals(0, count(activity, TasksView.VIEW.getContentLookup(), "category_id=8"));
    }

    @Test
    public void tasksAreFilteredAddedWithCodesEditedAndDeleted() {
        // start() hands back the controller, kept for the recreate at the end.
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        click(main(activity), R.id.tasksButton);
        // The first visit to the task list shows a notice about import and export, which is
        // dismissed before the list is used.
        assertEquals(string(R.string.import_export_feature_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        TaskListFragment list = main(activity);
        ListView rows = list.getListView();
        Spinner categories = list.getView().findViewById(R.id.categoriesSpinner);
        // 51 tasks under All, and 13 spinner entries: All plus the 12 categories.
        waitFor(() -> rows.getCount() == 51 && categories.getCount() == 13);
        assertEquals("All", ((Cursor) categories.getItemAtPosition(0)).getString(1));

        // With All at position 0, spinner position 8 shows category id 8, which holds 4 tasks.
        categories.setSelection(8);
        waitFor(() -> rows.getCount() == 4);
        assertEquals("Make a rhyme with the name of %ANY%.", row(rows, 0));
        menu(activity, R.id.itemSearch);
        type(list, R.id.filter, "pizza");
        waitFor(() -> rows.getCount() == 1);

        // A new task starts in the category shown and takes the codes chosen.
        menu(activity, R.id.itemAdd);
        TaskEditFragment edit = main(activity);
        EditText text = edit.getView().findViewById(R.id.textEdit);
        text.setText("Rhyme about  and ");
        // Offset 12 falls between the two spaces of "Rhyme about  and ". The same-sex code lands
        // there, and the any code goes at the end, giving "Rhyme about %SAME SEX% and %ANY%".
        text.setSelection(12);
        click(edit, R.id.addCodeButton);
        click(dialog().findViewById(R.id.sameButton));
        text.setSelection(text.length());
        click(edit, R.id.addCodeButton);
        click(dialog().findViewById(R.id.anyButton));
        ((Spinner) edit.getView().findViewById(R.id.playerSpinner)).setSelection(1);
        // Player choice 1 makes the task female-only, as the asserted flags show.
        idle();
        menu(activity, R.id.itemSave);
        Task added;
        try (Cursor c = activity.getContentResolver().query(TasksView.VIEW.getContentLookup(), null,
                "text=?", new String[] { "Rhyme about %SAME SEX% and %ANY%" }, null)) {
            assertTrue(c.moveToFirst());
            added = Task.createFromCursor(c);
        }
        assertEquals(8, added.categoryId);
        // No minimum was typed: the two codes give three minimum players, one of them of the same
        // sex.
        assertEquals(3, added.minPlayers);
        assertEquals(1, added.minSameSex);
        assertTrue(added.female);
        assertFalse(added.male);

        // Edit, then delete.
        list.switchEditFragment(added.id);
        // switchEditFragment opens the editor for the task by id, without going through a list
        // click.
        idle();
        edit = main(activity);
        ((EditText) edit.getView().findViewById(R.id.textEdit)).setText("Rhyme about cats");
        menu(activity, R.id.itemSave);
        assertEquals("Rhyme about cats", Task.getTask(activity, added.id).text);
        // After confirmation the task is gone from the database.
        list.delete(added.id);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(Task.getTask(activity, added.id));

        // Recreated, the list keeps its search box and its filter.
        MainActivity again = controller.recreate().get();
        TaskListFragment restored = main(again);
        // The recreated list still filters on "pizza", so it shows 1 row, and its filter box is
        // still visible.
        waitFor(() -> restored.getListView().getCount() == 1);
        assertEquals(View.VISIBLE, restored.getView().findViewById(R.id.filter).getVisibility());
    }
}
