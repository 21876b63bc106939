/*
 * Robolectric tests of shared UI helpers driven through MainActivity. They cover ViewBuilder's
 * single and multi choice lists, the sectioned cursor adapter and the time picker dialog. They
 * also cover fragment recreation, screen switching on phone and tablet layouts, file persistence
 * and money math. Helpers such as launch, start, idle, waitFor, click and main come from the
 * static Screens import. Players are inserted through the content resolver, so the list tests read
 * real rows of the players view.
 */
package com.telnonia.app;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonia.app.fragment.dialog.MMobileTimePickerDialog;
import com.telnonia.app.fragments.MMobileExpandableEditFragment;
import com.telnonia.app.helpers.MultiListView;
import com.telnonia.app.helpers.MultiViewHolder;
import com.telnonia.app.helpers.ViewBuilder;
import com.telnonia.app.util.LocalPersistence;
import com.telnonia.app.widget.SimpleSectionedCursorAdapter;
import com.telnonia.app.wheel.MainActivity;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.PlayersView;
import com.telnonia.app.wheel.fragment.EmptyFragment;
import com.telnonia.app.wheel.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    /** An edit screen of a caller, holding the views that ViewBuilder builds. */
    public static class CallerFragment extends MMobileExpandableEditFragment<Category> {
        /**
         * Static so it outlives activity recreation; it records the groupId seen each time a new
         * model is made.
         */
        static final List<Long> createdInGroup = new ArrayList<>();
        /**
         * The test adds the views that ViewBuilder builds to this layout.
         */
        LinearLayout layout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layout = new LinearLayout(inflater.getContext());
            return layout;
        }

        @Override
        protected Category createNewModel() {
            createdInGroup.add(groupId);
            return new Category();
        }

        @Override
        protected int getMainFragmentId() {
            return R.id.first_fragment;
        }

        @Override
        public int getDetailFragmentId() {
            return R.id.second_fragment;
        }

        @Override
        protected void setListeners() {
        }

        @Override
        protected void setUIValues() {
        }

        @Override
        protected boolean prepareSave() {
            return true;
        }

        @Override
        protected void onFragmentCreate(Bundle savedInstanceState) {
        }
    }

    /**
     * Puts a new CallerFragment with groupId 7 into the main slot under the tag caller. commitNow
     * makes its view exist on return.
     */
    private static CallerFragment host(MainActivity activity) {
        CallerFragment fragment = new CallerFragment();
        fragment.groupId = 7;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.first_fragment, fragment, "caller").commitNow();
        return fragment;
    }

    private static void addPlayers(MainActivity activity, String... names) {
        for (String name : names) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            // Inserted in order; the assertions expect Ann, Bob and Cid to get _id 1, 2 and 3.
            activity.getContentResolver().insert(PlayersView.VIEW.getContentLookup(), cv);
        }
    }

    @Test
    public void singleListFillsFromTheUriAndReportsOnlyUserChoices() {
        MainActivity activity = launch();
        addPlayers(activity, "Ann", "Bob", "Cid");
        CallerFragment fragment = host(activity);
        List<Long> values = new ArrayList<>();
        int[] changes = { 0 };
        // Builds a spinner over the players view. The test expects the 2 passed in to end up
        // selected and stored in values.
        Spinner spinner = (Spinner) ViewBuilder.buildSingleList(5, () -> changes[0]++, fragment, "Player",
                PlayersView.VIEW.getContentLookup(), "score", "name", 2, values);
        fragment.layout.addView(spinner);
        // Loading is asynchronous, so the test waits for three rows and the initial id 2 in
        // values.
        waitFor(() -> spinner.getAdapter().getCount() == 3 && values.contains(2L));
        // Id 2 is Bob, the second row, so position 1 is selected. The change listener must not
        // fire, because no user chose anything yet.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(0, changes[0]);

        // Choosing position 2 (Cid) must replace the value with 3 and fire the change listener.
        spinner.setSelection(2);
        waitFor(() -> values.contains(3L));
        assertEquals(List.of(3L), values);
        assertTrue(changes[0] > 0);
        assertEquals("Cid", ((TextView) spinner.getSelectedView()).getText().toString());
    }

    @Test
    public void multiListDialogChecksSelectedRowsAndKeepsTheCheckedIds() {
        MainActivity activity = launch();
        addPlayers(activity, "Ann", "Bob", "Cid");
        List<Long> values = new ArrayList<>();
        MultiViewHolder holder = new MultiViewHolder() {
            MultiListView view;

            public MultiListView getView() {
                return view;
            }

            public void setView(MultiListView view) {
                this.view = view;
            }

            public Collection<Long> getValues() {
                return values;
            }
        };
        int[] changes = { 0 };
        // The query adds a constant res column and a SELECTED_ID column that is true only for the
        // row whose _id equals params[0]. The test expects params[0] to be the 2L passed last.
        View button = ViewBuilder.buildMultiList(6, () -> changes[0]++, activity, "Players", "Choose", "Loading",
                "OK", "Cancel", holder, "res", "name", "_id",
                (context, params) -> context.getContentResolver().query(PlayersView.VIEW.getContentLookup(),
                        new String[] { "_id", "name", "0 AS res", "(_id = " + params[0] + ") AS SELECTED_ID" },
                        null, null, "_id"), 2L);
        click(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        assertFalse(list.isItemChecked(0));
        // Only Bob, id 2, starts checked.
        assertTrue(list.isItemChecked(1));

        // Checking Cid and pressing OK must leave ids 2 and 3 in that order and fire the change
        // listener exactly once.
        shadowOf(list).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(2L, 3L), values);
        assertEquals(1, changes[0]);
    }

    @Test
    public void sectionedAdapterShowsAHeaderWhereTheGroupChanges() {
        MainActivity activity = launch();
        // Rows are ordered by section, so equal sections sit next to each other.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "section", "text", "groupId" });
        cursor.addRow(new Object[] { 1, "Dares", "Jump", 1 });
        cursor.addRow(new Object[] { 2, "Dares", "Sing", 1 });
        cursor.addRow(new Object[] { 3, "Truths", "Tell", 2 });
        SimpleSectionedCursorAdapter adapter = new SimpleSectionedCursorAdapter(activity, cursor, "section", "text", 3);
        ListView parent = new ListView(activity);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            TextView separator = row.findViewById(R.id.separator);
            // Records a separator's text only when it is visible, so shown captures where headers
            // appear.
            shown[i] = (separator.getVisibility() == View.VISIBLE ? separator.getText() + ": " : "")
                    + ((TextView) row.findViewById(R.id.textName)).getText();
        }
        // A header must appear on the first row and where the section changes from Dares to
        // Truths, but not on Sing.
        assertArrayEquals(new String[] { "Dares: Jump", "Sing", "Truths: Tell" }, shown);
    }

    /** A time picker of a caller. */
    public static class TimeDialog extends MMobileTimePickerDialog {
        @Override
        public TimePickerDialog.OnTimeSetListener getListener() {
            // The listener ignores the picked time; only the dialog setup is tested.
            return (view, hourOfDay, minute) -> {
            };
        }
    }

    @Test
    public void timePickerGroupIdAndScreensOfTheShell() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        TimeDialog dialog = new TimeDialog();
        Bundle args = new Bundle();
        // Hour and minute arrive through the arguments under the base class's keys.
        args.putInt(MMobileTimePickerDialog.HOUR, 14);
        args.putInt(MMobileTimePickerDialog.MINUTE, 35);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "time");
        idle();
        ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) dialog.getDialog());
        assertEquals(14, picker.getHourOfDay());
        assertEquals(35, picker.getMinute());
        assertTrue(picker.getIs24HourView());
        dialog.dismiss();

        // Resets the static list, since earlier tests may have hosted a CallerFragment.
        CallerFragment.createdInGroup.clear();
        host(activity);
        assertEquals(List.of(7L), CallerFragment.createdInGroup);
        // After recreation the fragment is found again by its tag, and the test expects groupId 7
        // on the restored instance.
        activity = controller.recreate().get();
        idle();
        CallerFragment recreated = (CallerFragment) activity.getSupportFragmentManager().findFragmentByTag("caller");
        assertEquals(7, recreated.groupId);

        // Showing a screen must swap EmptyFragment into the main slot and set the title from the
        // string resource.
        activity.showScreen(new Screen(1, R.string.score_title, EmptyFragment.class), false, true);
        idle();
        assertEquals(EmptyFragment.class, main(activity).getClass());
        assertEquals("Score", activity.getTitle());

        // Large landscape qualifiers load the tablet layout. There the fragment tagged detail is
        // also an EmptyFragment, yet the second container is expected to be hidden.
        RuntimeEnvironment.setQualifiers("w1024dp-h640dp-large-land");
        MainActivity tablet = launch();
        tablet.showScreen(new Screen(1, R.string.score_title, EmptyFragment.class), false, true);
        idle();
        assertEquals(EmptyFragment.class, main(tablet).getClass());
        assertEquals(EmptyFragment.class, tablet.getSupportFragmentManager().findFragmentByTag("detail").getClass());
        assertEquals(View.GONE, tablet.findViewById(R.id.second_fragment).getVisibility());
        assertEquals("Score", tablet.getTitle());
    }

    @Test
    public void localPersistenceAndMathUtils() {
        MainActivity activity = launch();
        ArrayList<String> stored = new ArrayList<>(List.of("Ann", "Bob"));
        // Writing and then reading players.bin must give an equal list; a file never written reads
        // as null.
        LocalPersistence.witeObjectToFile(activity, stored, "players.bin");
        assertEquals(stored, LocalPersistence.readObjectFromFile(activity, "players.bin"));
        assertNull(LocalPersistence.readObjectFromFile(activity, "missing.bin"));

        // Rounding to two places must round halves away from zero for both signs, for example
        // 2.345 to 2.35 and -2.345 to -2.35.
        assertEquals(2.35, MathUtils.round(2.345, 2), 0);
        assertEquals(-2.35, MathUtils.round(-2.345, 2), 0);
        // Money is kept in hundredths: 1234 becomes 12.34, "0.29" parses to 29, and 1250 formats
        // as 12.5 with no trailing zero.
        assertEquals(12.34, MathUtils.getMoney(1234L), 0);
        assertEquals(29L, MathUtils.getMoney("0.29"));
        assertEquals("12.5", MathUtils.getFormattedMoney(1250));
    }
}
