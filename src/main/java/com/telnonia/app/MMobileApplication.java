package com.telnonia.app;

import android.app.Activity;
import android.app.Application;

import com.telnonia.app.async.AbstractAsyncTask;
import com.telnonia.app.async.AsyncTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application base that keeps the running async tasks of each activity class, so that a task
 * started by one activity instance reports to the instance that replaces it after a rotation.
 */
public class MMobileApplication extends Application
{
	private final Map<String, List<AbstractAsyncTask<?, ?, ?>>> tasks = new HashMap<String, List<AbstractAsyncTask<?, ?, ?>>>();

	public void addTask(Activity activity, AbstractAsyncTask<?, ?, ?> task)
	{
		String key = activity.getClass().getName();
		List<AbstractAsyncTask<?, ?, ?>> list = tasks.get(key);
		if (list == null)
		{
			list = new ArrayList<AbstractAsyncTask<?, ?, ?>>();
			tasks.put(key, list);
		}
		list.add(task);
	}

	public void removeTask(AbstractAsyncTask<?, ?, ?> task)
	{
		for (List<AbstractAsyncTask<?, ?, ?>> list : tasks.values())
		{
			list.remove(task);
		}
	}

	/**
	 * The activity's tasks keep running without an activity until the next attach.
	 */
	public void detach(Activity activity)
	{
		List<AbstractAsyncTask<?, ?, ?>> list = tasks.get(activity.getClass().getName());
		if (list != null)
		{
			for (AbstractAsyncTask<?, ?, ?> task : new ArrayList<AbstractAsyncTask<?, ?, ?>>(list))
			{
				task.setActivity(null, null);
			}
		}
	}

	public void attach(Activity activity, AsyncTaskListener listener)
	{
		List<AbstractAsyncTask<?, ?, ?>> list = tasks.get(activity.getClass().getName());
		if (list != null)
		{
			for (AbstractAsyncTask<?, ?, ?> task : new ArrayList<AbstractAsyncTask<?, ?, ?>>(list))
			{
				task.setActivity(activity, listener);
			}
		}
	}
}
