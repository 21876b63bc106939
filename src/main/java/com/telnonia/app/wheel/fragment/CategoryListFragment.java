/*
 * Lists categories in position order, opens CategoryEditFragment for new or chosen entries, and
 * customises deletion. delete hands DeleteListener to the base delete task. When the category has
 * tasks, the listener returns false and shows a dialog instead, offering to move the tasks to
 * another category or to delete them; only the chosen button runs the callback that removes the
 * category. After a delete the whole list is reloaded.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.async.AsyncDeleteTask;
import com.telnonia.app.db.QueryHelper;
import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Task;

import java.util.List;

public class CategoryListFragment extends BaseCursorListFragment<Category> {
    /**
     * A single listener instance with no fields serves every delete from this fragment.
     */
    private AsyncDeleteTask.CallbackListener deleteListener = new DeleteListener();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            activity.setTitle(R.string.category_list_title);
        }
    }

    @Override
    public Loader<Cursor> createDataLoader(String filter, long[] excludedIds) {
        // Filters the categories view by partial name and drops excluded ids. Rows are sorted by
        // position, with _id breaking ties so equal positions keep a stable order.
        return QueryHelper.filterByParialName(getActivity(), CategoriesView.VIEW,
                new String[] { "_id", "position", "name" }, null, filter, null, "position,_id", excludedIds, null);
    }

    @Override
    public Category getModel(Cursor c) {
        return Category.createFromCursor(c);
    }

    @Override
    public MMobileEditFragment<Category> createNewFragment() {
        return new CategoryEditFragment();
    }

    @Override
    public Category getDataById(long id) {
        return Category.getCategory(this.getActivity(), id);
    }

    @Override
    protected int getContentView() {
        return R.layout.category_list_fragment;
    }

    @Override
    public void delete(long id) {
        super.delete(id, deleteListener);
    }

    @Override
    protected void onAfterDelete() {
        // Reloads every row so the removed category leaves the list.
        this.loadAll(true);
    }

    /**
     * Logic to perform the deletion of the item.
     */
    private static class DeleteListener implements AsyncDeleteTask.CallbackListener {
        public boolean onDelete(final Activity activity, final AsyncDeleteTask.Callback callback,
                final AbstractModel model) {
            // The cast relies on the base delete task passing back the Category model that this
            // fragment listed.
            final Category level = (Category) model;
            final List<Task> tasks = level.getTasks(activity);
            final boolean deleteNow;

            // With no tasks there is nothing to move, so returning true lets the base logic delete
            // the category at once.
            if (tasks.isEmpty()) {
                deleteNow = true;
            } else {
                // Queries every other category, ordered by name, to feed the move spinner. The
                // cursor stays open for the adapter and is closed when the dialog is dismissed.
                final Cursor cursor = activity.getContentResolver().query(CategoriesView.VIEW.getContentLookup(),
                        null, "_id<>?", new String[] { Long.toString(level.id) }, "name");

                boolean lastCategory = true;
                // When no other category exists the tasks have nowhere to go, so the Move button
                // is left off further down.
                if (cursor != null && cursor.moveToFirst()) {
                    lastCategory = false;
                }

                final LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.category_delete_dialog, null);

                // A single task switches to the singular wording in the label, the message and the
                // delete button.
                if (tasks.size() == 1) {
                    TextView tv = (TextView) dialogView.findViewById(R.id.categoryMoveLabel);
                    tv.setText(R.string.move_category_label_singular);
                }

                final Spinner categorySpinner = (Spinner) dialogView.findViewById(R.id.categorySpinner);
                // Flag 0 means the adapter registers no content observer. The spinner shows the
                // name column, and each item's id is that row's _id.
                final SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity,
                        android.R.layout.simple_spinner_item, cursor, new String[] { "name" },
                        new int[] { android.R.id.text1 }, 0);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(adapter);

                final String msg;
                if (tasks.size() == 1) {
                    msg = activity.getString(R.string.category_delete_move_message_singular);
                } else {
                    // For example, with five tasks the count 5 is formatted into the plural
                    // message.
                    msg = String.format(activity.getString(R.string.category_delete_move_message), tasks.size());
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.category_delete_move_title).setMessage(msg).setView(dialogView)
                        .setNeutralButton(tasks.size() == 1 ? R.string.delete : R.string.delete_all,
                        new DialogInterface.OnClickListener() {
                            // Dismissing first closes the move dialog, and with it the spinner
                            // cursor, before the second confirmation appears.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                final String msg;
                                if (tasks.size() == 1) {
                                    msg = activity.getString(R.string.category_delete_task_message);
                                } else {
                                    msg = String.format(
                                            activity.getResources().getString(
                                                    R.string.category_delete_all_tasks_message), tasks.size());
                                }

                                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(R.string.delete_confirmation_title).setMessage(msg)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Deletes every task in the category, then runs the
                                                // callback to delete the category itself; choosing
                                                // No stops both.
                                                activity.getContentResolver().delete(TasksView.VIEW.getContentLookup(),
                                                        "category_id=?",
                                                        new String[] { Long.toString(level.id) });

                                                callback.execute(level);
                                            }
                                        }).setNegativeButton(R.string.no, null).show();
                            }
                        }).setNegativeButton(R.string.cancel, null);
                if (!lastCategory) {
                    builder.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final ContentValues cv = new ContentValues();
                            // The selected item id is the target category's _id, so all tasks are
                            // reassigned to it before the category is deleted.
                            cv.put("category_id", categorySpinner.getSelectedItemId());

                            activity.getContentResolver().update(TasksView.VIEW.getContentLookup(), cv,
                                    "category_id=?", new String[] { Long.toString(level.id) });

                            callback.execute(level);
                        }
                    });
                }
                // show returns the dialog so the dismiss listener can be attached; it fires for
                // every button and for back.
                builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // The spinner's cursor is closed with the dialog, whichever button.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });

                // The callback will then perform the actual delete when the user is ready. For now, returning false
                // prevents the base logic from deleting the record.
                deleteNow = false;
            }

            // True only on the path where the category has no tasks.
            return deleteNow;
        }
    }
}
