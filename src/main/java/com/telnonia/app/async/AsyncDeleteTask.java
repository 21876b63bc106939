/*
 * Background task that deletes one model while a non-cancelable progress dialog shows, optionally
 * after a yes/no confirmation. When a CallbackListener is given, the confirmed delete goes to it
 * with a Callback wrapping this task. A true return runs the delete at once, while false leaves it
 * to call Callback.execute later.
 */
package com.telnonia.app.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.R;

public class AsyncDeleteTask extends AsyncProgressTask<AbstractModel, Void>
{
	private final CallbackListener calbackListener;

	public static interface CallbackListener
	{
		boolean onDelete(Activity activity, Callback callback,
				AbstractModel model);
	}

	public static class Callback
	{
		private AsyncDeleteTask task;

		public Callback(AsyncDeleteTask task)
		{
			this.task = task;
		}

		public void execute(AbstractModel model)
		{
			task.execute(model);
		}
	}

	public Callback callback;

	public AsyncDeleteTask(int taskId, Activity activity,
			AsyncTaskListener listener)
	{
		this(taskId, activity, listener, null);
	}

	public AsyncDeleteTask(int taskId, Activity activity,
			AsyncTaskListener listener, CallbackListener callbackListener)
	{
		// The progress text comes from resources, and false makes the dialog non-cancelable.
		super(taskId, activity, listener, activity
				.getString(R.string.progress_deleting), false);
		this.calbackListener = callbackListener;
		if (callbackListener != null)
		{
			// The callback exists only when a listener is given, so onDelete otherwise never
			// receives one.
			this.callback = new Callback(this);
		}
	}

	@Override
	protected Void doInBackground(AbstractModel... param)
	{
		// Only the first argument is deleted, and the activity serves as its Context.
		param[0].delete(activity);
		return null;
	}

	public void executeWithConfirmation(final AbstractModel model)
	{
		// With no attached activity, no dialog is shown and nothing is deleted.
		if (activity != null)
		{
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.delete_confirmation_title)
					.setMessage(
							activity.getString(R.string.delete_message,
									model.toString()))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (calbackListener != null)
									{
										if (calbackListener.onDelete(activity,
												callback, model))
										{
											execute(model);
										}
									}
									else
									{
										execute(model);
									}
								}
							}).setNegativeButton(R.string.no, null).show();
		}
	}
}
