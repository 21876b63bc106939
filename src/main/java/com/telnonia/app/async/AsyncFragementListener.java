package com.telnonia.app.async;

/**
 * 
 * Interface for listening to finished or canceled AsyncTasks executed via an MMobileFragmentActivity
 * 
 */
public interface AsyncFragementListener
{
	/**
	 * Called when a AsyncTask executed with an MMobileFragmentActivity finished
	 * @param taskId
	 * @param result
	 * @return true if the event was consumed and should not be passed to other listeners
	 */
	boolean onFinished(int taskId, Object result);
	
	/**
	 * Called when a AsyncTask executed with an MMobileFragmentActivity is canceled
	 * @param taskId
	 * @return true if the event was consumed and should not be passed to other listeners
	 */
	boolean onCanceled(int taskId);
}
