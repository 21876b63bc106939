/*
 * Contract that a hosting activity offers its fragments: the application, sign-up for the task
 * events it receives, and switching screens and detail fragments.
 */
package com.telnonia.app;

import android.support.v4.app.Fragment;

import com.telnonia.app.async.AsyncFragementListener;
import com.telnonia.app.async.AsyncTaskListener;

public interface MMobileFragmentActivity extends AsyncTaskListener
{
	MMobileApplication getMMobileApplication();
	
	void addAsyncListener(AsyncFragementListener lsnr);
	
	void removeAsyncListener(AsyncFragementListener lsnr);
	
	void showScreen(Screen toScreen, boolean dual, boolean backStack);
	
	void switchFragmentDetail(Fragment fragment);
}
