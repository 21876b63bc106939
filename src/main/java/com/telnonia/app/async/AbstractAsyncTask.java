package com.telnonia.app.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.telnonia.app.MMobileApplication;

/**
 * Task bound to an activity that can be swapped via setActivity; references are dropped once its
 * result is delivered or it is cancelled.
 */
public abstract class AbstractAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult>
{
	protected Activity activity;
	protected MMobileApplication app;
	protected AsyncTaskListener listener;
	protected int taskId;
	protected TResult result;

	public AbstractAsyncTask(int taskId, Activity activity, AsyncTaskListener listener)
	{
		this.taskId = taskId;
		this.activity = activity;
		this.listener = listener;
		this.app = (MMobileApplication) activity.getApplication();
	}

	public void setActivity(Activity activity, AsyncTaskListener listener)
	{
		// The detach hook runs for the old activity before the new one is stored.
		if (this.activity != null)
		{
			this.onActivityDetached();
		}
		this.activity = activity;
		this.listener = listener;
		if (this.activity != null)
		{
			this.onActivityAttached();
			if (getStatus() == Status.FINISHED)
			{
				if (listener != null)
				{
					listener.onFinished(taskId, result);
				}
				// A held result is delivered only once; then the task lets go like a finished one.
				app.removeTask(this);
				cleanReferences();
			}
		}
	}

	protected void onActivityAttached()
	{
	}

	protected void onActivityDetached()
	{
	}

	@Override
	protected void onPreExecute()
	{
		// Registered with the application until onPostExecute or onCancelled removes it.
		app.addTask(activity, this);
	}

	@Override
	protected void onPostExecute(TResult result)
	{
		// A task finishing while detached stays filed and keeps its result for the next attach.
		if (activity != null)
			app.removeTask(this);
		if (listener != null)
		{
			listener.onFinished(taskId, result);
		}
		else
		{
			this.result = result;
		}
		onFinished(result);
		if (activity != null)
			cleanReferences();
	}

	protected void onFinished(TResult result)
	{
	}

	@Override
	protected void onCancelled()
	{
		app.removeTask(this);
		if (listener != null)
			listener.onCanceled(taskId);
		cleanReferences();
	}

	protected void cleanReferences()
	{
		this.activity = null;
		this.listener = null;
		this.app = null;
		this.result = null;
	}
}
