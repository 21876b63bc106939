/*
 * Base for fragments that edit one serializable model. It keeps the model across recreation, saves
 * it through a progress task, and shares one loader callback among several weakly held listeners.
 * executeLoader registers a listener, shows the progress dialog and restarts the loader. The
 * loader manager then asks each listener in turn to create the loader and passes results or resets
 * to every live listener. The dialog is hidden when loading finishes or is reset.
 */
package com.telnonia.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.MMobileFragmentActivity;
import com.telnonia.app.R;
import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.async.AsyncTaskListener;
import com.telnonia.app.listeners.LoaderListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class MMobileEditFragment<T extends AbstractModel> extends MMobileSaveCancelFragment implements
		TextWatcher, CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Task id that onFinished and onCanceled match to tell the save task apart from other tasks
	 * reported to them.
	 */
	private static final int SAVE_TASK_ID = 10001;
	private static final String MODEL_KEY = "model";
	public T model;
	private Collection<Integer> loaders = new ArrayList<Integer>();
	/**
	 * Collected listeners stay in the list, and each loop over it skips the ones whose reference
	 * has been cleared.
	 */
	private List<WeakReference<LoaderListener>> listeners = new ArrayList<WeakReference<LoaderListener>>();
	protected String progress_loading_message;
	protected ProgressDialog progress;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A model already set before this runs takes precedence over the saved state. Only when
		// none is set is the bundle tried, and a new model is created as the last step.
		if (model == null) {
			if (savedInstanceState != null) {
				Serializable tmp = savedInstanceState.getSerializable(MODEL_KEY);
				if (tmp != null) {
					model = (T) tmp;
				}
			}
			if (model == null) {
				model = createNewModel();
			}
		}
	}

	protected abstract T createNewModel();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(MODEL_KEY, model);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean isNewRecord() {
		// An id of zero or below marks a model not yet stored. With no model at all, the record
		// counts as existing.
		return model != null && model.id <= 0;
	}

	public void save() {
		if (!isDetached()) {
			Activity activity = getActivity();
			// The host activity must be an MMobileFragmentActivity, because it is passed as the
			// task listener. Any other activity makes the cast throw ClassCastException.
			new AsyncSaveTask<T>(SAVE_TASK_ID, activity, (MMobileFragmentActivity) activity).execute(model);
		}
	}

	public boolean onFinished(int taskId, Object result) {
		boolean ret = false;
		// A finished save reuses onCancel to leave edit mode. In dual pane that removes a new
		// record's fragment or reloads the fields; otherwise it pops the back stack. Other ids
		// return false.
		if (SAVE_TASK_ID == taskId) {
			onCancel();
			ret = true;
		}
		return ret;
	}

	public boolean onCanceled(int taskId) {
		boolean ret = false;
		if (SAVE_TASK_ID == taskId) {
			ret = true;
		}
		return ret;
	}

	public void executeLoader(int loader, Bundle args, LoaderListener lsnr) {
		if (getActivity() != null) {
			showProgressDialog(progress_loading_message);
		}
		if (lsnr != null) {
			// Listeners are held weakly, so a collected listener is skipped instead of being kept
			// alive. A listener already held, as on a later load, is not added again.
			boolean held = false;
			for (WeakReference<LoaderListener> ref : listeners) {
				held |= ref.get() == lsnr;
			}
			if (!held) {
				listeners.add(new WeakReference<LoaderListener>(lsnr));
			}
		}
		// restartLoader replaces any earlier loader with this id, so onCreateLoader is asked again
		// with the new args.
		getLoaderManager().restartLoader(loader, args, this);
	}

	protected void showProgressDialog(String message) {
		// A dialog that is already showing is reused and keeps its first message.
		if (progress == null || !progress.isShowing()) {
			progress = new ProgressDialog(getActivity());
			progress.setMessage(message);
			progress.setCancelable(true);
			if (getActivity() != null) {
				progress.show();
			}
		}
	}

	protected void hideProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing would outlive its activity.
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		LoaderListener lsnr = null;
		// The first live listener that returns a non-null loader provides it for this id. If none
		// does, null is returned.
		for (Iterator<WeakReference<LoaderListener>> iter = listeners.iterator(); iter.hasNext();) {
			lsnr = iter.next().get();
			if (lsnr == null) {
				continue;
			}
			loader = lsnr.onLoaderCreated(id, args);
			if (loader != null) {
				break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		for (Iterator<WeakReference<LoaderListener>> iter = listeners.iterator(); iter.hasNext();) {
			LoaderListener lsnr = iter.next().get();
			if (lsnr != null) {
				lsnr.onLoaderFinished(loader, data);
			}
		}
		loaders.remove(loader.getId());
		hideProgressDialog();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		for (Iterator<WeakReference<LoaderListener>> iter = listeners.iterator(); iter.hasNext();) {
			LoaderListener lsnr = iter.next().get();
			if (lsnr != null) {
				lsnr.onLoaderCanceled(loader);
			}
		}
		loaders.remove(loader.getId());
		hideProgressDialog();
	}

	protected static class AsyncSaveTask<T extends AbstractModel> extends AsyncProgressTask<T, T> {

		public AsyncSaveTask(int taskId, Activity activity, AsyncTaskListener lsnr) {
			super(taskId, activity, lsnr, activity.getString(R.string.progress_saving), false);
		}

		@Override
		protected T doInBackground(T... params) {
			// Only the first model passed to execute is saved, and that same model is returned as
			// the result.
			params[0].save(activity);
			return params[0];
		}
	}
}
