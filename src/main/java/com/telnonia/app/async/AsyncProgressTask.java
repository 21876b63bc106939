/*
 * Adds a progress dialog to the task. The dialog is shown when the task starts and again whenever
 * an activity is attached, and it is dismissed on detach, on finish and on cleanup. The last
 * reported progress is kept in currProgress, so a recreated dialog resumes at that value.
 */
package com.telnonia.app.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.telnonia.app.util.MyLog;

public abstract class AsyncProgressTask<TParams, TResult> extends
		AbstractAsyncTask<TParams, Integer, TResult>
{
	private static final String TAG = "ProgressAsyncTask";
	
	protected String message;
	protected boolean cancelable;
	protected ProgressDialog progress;
	protected int currProgress;
	
	public AsyncProgressTask(int taskId, Activity activity,
			AsyncTaskListener listener, String message, boolean cancelable)
	{
		super(taskId, activity, listener);
		this.message = message;
		this.cancelable = cancelable;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showProgressDialog();
	}
	
	@Override
	protected void onActivityDetached()
	{
		// The dialog belongs to the outgoing activity, and failures to dismiss it are only logged.
		if (progress != null)
		{
			try
			{
				progress.dismiss();
			}
			catch (Exception e)
			{
				Log.w("Wheel", e.getMessage(), e);
			}
			progress = null;
		}
	}
	
	@Override
	protected void onActivityAttached()
	{
		showProgressDialog();
	}
	
	private void showProgressDialog()
	{
		// Builds a new dialog on the current activity each time, because an old dialog cannot
		// outlive its window.
		progress = new ProgressDialog(activity);
		progress.setMessage(message);
		progress.setCancelable(cancelable);
		progress.show();
		progress.setProgress(currProgress);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		currProgress = progress[0];
		if (activity != null)
		{
			// The value is stored even with no activity attached, so the next attach shows it.
			this.progress.setProgress(currProgress);
		}
		else
		{
			MyLog.d(TAG, "Progress updated while no Activity was attached.");
		}
	}
	
	@Override
	protected final void onPostExecute(TResult result)
	{
		// Dismisses the dialog only while attached, since a detached task has already dropped its
		// dialog.
		if (activity != null)
		{
			try
			{
				progress.dismiss();
			}
			catch (Exception e)
			{
				Log.w("Wheel", e.getMessage(), e);
			}
			MyLog.d(TAG, "AsyncTask finished.");
		}
		else
		{
			MyLog.d(TAG, "AsyncTask finished while no Activity was attached.");
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void cleanReferences()
	{
		super.cleanReferences();
		this.message = null;
		// Dismisses a dialog still showing, as when the task is cancelled.
		onActivityDetached();
	}
}
