/*
 * Form for editing a category's name, score, penalty and enabled flag, with read-only counts of
 * its tasks. onFragmentCreate registers the required and dirty-checked fields, and setUIValues
 * fills the widgets from the model. setUIValues also starts TasksLoader in the background; its
 * result comes back through onFinished under TASKS_LOAD_TASK_ID, and computeStatistics counts it.
 * prepareSave copies the widgets back into the model.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonia.app.MMobileFragmentActivity;
import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.async.AsyncTaskListener;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Task;

import java.util.List;

public class CategoryEditFragment extends BaseEditFragment<Category> {
    /**
     * Identifies the task-loading job when its result reaches onFinished; it must differ from any
     * id the superclass handles, or the superclass would never see that result.
     */
    protected static final int TASKS_LOAD_TASK_ID = 261;

    private EditText nameEdit;
    private EditText scoreEdit;
    private EditText penaltyEdit;
    private CheckBox enabledCheck;
    private TextView tasksView;
    private TextView tasksEnabledView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_edit_fragment, container, false);

        nameEdit = (EditText) view.findViewById(R.id.nameEdit);
        scoreEdit = (EditText) view.findViewById(R.id.scoreEdit);
        penaltyEdit = (EditText) view.findViewById(R.id.penaltyEdit);
        enabledCheck = (CheckBox) view.findViewById(R.id.enabledCheck);
        tasksView = (TextView) view.findViewById(R.id.tasksView);
        tasksEnabledView = (TextView) view.findViewById(R.id.tasksEnabledView);

        return view;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Skipped when the fragment is not attached, because setting the title and registering the
        // fields need a live activity.
        if (activity != null && !isDetached()) {
            activity.setTitle(R.string.category_edit_title);

            setRequiredFields(nameEdit, scoreEdit, penaltyEdit);
            setDirtyCheckFields(enabledCheck);
        }
    }

    @Override
    protected Category createNewModel() {
        return new Category();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void setUIValues() {
        nameEdit.setText(model.name);
        // A zero or negative value leaves the field blank instead of showing it; the same holds
        // for penalty.
        if (model.score > 0) {
            scoreEdit.setText(Integer.toString(model.score));
        }
        if (model.penalty > 0) {
            penaltyEdit.setText(Integer.toString(model.penalty));
        }
        enabledCheck.setChecked(model.enabled);

        // Load the category tasks
        Activity activity = getActivity();
        // The activity is cast to MMobileFragmentActivity so it can act as the task's listener;
        // the task list arrives later in onFinished.
        new TasksLoader(activity, (MMobileFragmentActivity) activity).execute(model);
    }

    @Override
    protected boolean prepareSave() {
        model.name = nameEdit.getText().toString();
        // Both fields must parse as integers. An empty or non-numeric entry such as "" or "12a"
        // makes this return false, with name already copied to the model but enabled not yet
        // copied.
        try {
            model.score = Integer.parseInt(scoreEdit.getText().toString());
            model.penalty = Integer.parseInt(penaltyEdit.getText().toString());
        } catch (Exception e) {
            Log.e("LevelEdit", e.getMessage(), e);
            return false;
        }
        model.enabled = enabledCheck.isChecked();

        return true;
    }

    public boolean onFinished(int taskId, Object result) {
        boolean handled = true;
        switch (taskId) {
        case TASKS_LOAD_TASK_ID:
            // A null result leaves the counts unchanged.
            if (result != null) {
                computeStatistics((List<Task>) result);
            }
            break;
        // Any other task id belongs to the base edit flow.
        default:
            handled = super.onFinished(taskId, result);
            break;
        }
        return handled;
    }

    /**
     * Puts the statistics on UI.
     * 
     * @param tasks
     *            - the tasks
     */
    private void computeStatistics(List<Task> tasks) {
        // For example, three tasks with two enabled show 3 and 2, and an empty list shows 0 and 0.
        int tasksCnt = 0;
        int tasksEnabled = 0;

        for (Task task : tasks) {
            tasksCnt++;
            if (task.enabled) {
                tasksEnabled++;
            }
        }

        tasksView.setText(Integer.toString(tasksCnt));
        tasksEnabledView.setText(Integer.toString(tasksEnabled));
    }

    /**
     * Async task which loads the tasks for the passed category.
     */
    private static class TasksLoader extends AsyncProgressTask<Category, List<Task>> {
        public TasksLoader(Activity activity, AsyncTaskListener lsnr) {
            super(TASKS_LOAD_TASK_ID, activity, lsnr, activity.getResources().getString(R.string.progress_loading),
                    true);
        }

        @Override
        protected List<Task> doInBackground(Category... param) {
            // Runs off the UI thread and reads only the first category passed to execute.
            return param[0].getTasks(activity);
        }
    }
}
