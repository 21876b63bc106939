package com.telnonia.app.async;

/**
 * 
 * Generic interface for AsyncTask event listener
 * 
 * 
 */
public interface AsyncTaskListener
{
	/**
	 * taskId tells tasks apart; the receiver casts result to the expected type.
	 */
	void onFinished(int taskId, Object result);
	
	void onCanceled(int taskId);
}
