/*
 * Builds the main menu and sends button taps to the inherited gameListener, which switches
 * screens. onCreateView inflates the layout and makes this fragment the click handler for the
 * play, levels, tasks, password and exit buttons. onClick tells them apart by view id and checks
 * preconditions by querying content providers before calling the listener. Play first needs at
 * least one row in CategoriesEnabledNotEmptyView, then offers resume or new game when GameSaver
 * reports saved data. The helper checks show their own alert when they fail, so callers only test
 * the returned flag.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.telnonia.app.wheel.GameListener;
import com.telnonia.app.wheel.GameSaver;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.db.view.CategoriesView;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment, container, false);
		
		assert v!= null;
		
		// Each button shares this one listener, so a button that is not registered here never
		// reaches onClick.
		v.findViewById(R.id.playButton).setOnClickListener(this);
		v.findViewById(R.id.levelsButton).setOnClickListener(this);
		v.findViewById(R.id.tasksButton).setOnClickListener(this);
		v.findViewById(R.id.passButton).setOnClickListener(this);	
		v.findViewById(R.id.exitButton).setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getActivity() returns null once the fragment is detached, so the title is set only while
		// attached.
		Activity activity = getActivity();	
		if (activity != null) {
			activity.setTitle(R.string.app_name);
		}
		
		try {
			// Keeps the soft keyboard hidden on this screen; any failure is logged and not
			// rethrown, so the menu still appears.
			activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception ex) {
			Log.e("Wheel", ex.getMessage(), ex);
		}		
	}
	
	protected void showWhatsNew() {
		Activity activity = getActivity();
		
		if (activity == null) {
			return;
		}
		
		// The flag is written only from the OK button below, so if the dialog is dismissed another
		// way it shows again on the next call.
		final String WHATS_NEW_KEY = "whats_new_2.1";
		boolean whatsNewShown = PreferenceManager.getDefaultSharedPreferences(activity)
							.getBoolean(WHATS_NEW_KEY, false);

		if (!whatsNewShown) {
			new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.whats_new_title)
				.setMessage(R.string.whats_new_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Fetches the activity again because OK may be pressed after the fragment
						// has detached.
						Activity innerActivity = getActivity();
						
						if (innerActivity == null) {
							return;
						}

						PreferenceManager.getDefaultSharedPreferences(innerActivity).edit()
								.putBoolean(WHATS_NEW_KEY, true).commit();
					}
				})
				.show();
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton:
			// The level check runs first, so its alert appears even when gameListener is null; a
			// null listener then does nothing.
			if (isAtLeastOneNonEmptyLevelActive() && gameListener != null) {
				// With saved resume data the user picks resume or new game; otherwise the player
				// setup screen opens directly.
				if (GameSaver.isResumeAvailable(getActivity())) {
					showStartOptions();
				} else {
					gameListener.showGameStartPlayers();
				}				
			}
			
			break;
		case R.id.levelsButton:
			if (gameListener != null) {
				gameListener.showCategories();
			}
			
			break;
		case R.id.tasksButton:
			// Same pattern as play: isAtLeastOneLevel shows its own alert when no category row
			// exists.
			if (isAtLeastOneLevel() && gameListener != null) {
				gameListener.showTasks();
			}
			
			break;
		case R.id.passButton:
			gameListener.showPassword();
			
			break;
		case R.id.exitButton:
			// Ends the whole process, not only this activity.
			System.exit(0);
			
			break;

		default:
			break;
		}
		
	}
	
	private boolean isAtLeastOneNonEmptyLevelActive() {
		boolean oneLevel = false;
		// Only whether a first row exists matters, so no columns, filter or sort order are passed.
		Cursor c = getActivity().getContentResolver().query(CategoriesEnabledNotEmptyView.VIEW.getContentLookup(), 
				null, null, null, null);
		
		// A null cursor returns false without showing the alert below.
		if (c != null) {
			try {				
				// moveToNext from the start position of -1 succeeds only when the cursor holds at
				// least one row.
				oneLevel = c.moveToNext();				
			} finally {
				// always make sure the cursor is closed when done
				c.close();
			}
			
			if (!oneLevel) {
				new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.no_category_not_empty_dialog_title)
					.setMessage(R.string.no_category_not_empty_dialog_message)
					.setPositiveButton(R.string.ok, null)
					.show();
			}
		}
		
		return oneLevel;

	}

	private boolean isAtLeastOneLevel() {
		Cursor c = getActivity().getContentResolver().query(CategoriesView.VIEW.getContentLookup(), 
				null, null, null, null);
		
		// The early return inside try still closes the cursor through finally.
		if (c != null) {
			try {				
				if (c.moveToNext()) {
					return true;
				}
			} finally {
				// always make sure the cursor is closed when done
				c.close();
			}
		}
		
		// Reached both for an empty cursor and for a null one, unlike the method above.
		new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.no_category_dialog_title)
			.setMessage(R.string.no_category_dialog_message)
			.setPositiveButton(R.string.ok, null)
			.show();		
		
		return false;
	}
	
	private void showStartOptions() {
		new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.resume_dialog_title)
			.setMessage(R.string.resume_dialog_message)
			.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On a false result from GameSaver.resume the player setup screen opens
					// instead of starting the game.
					if (!GameSaver.resume(getActivity(), gameListener)) {
						//if an error occurred in reloading the state, move to start a new game
						gameListener.showGameStartPlayers();
					} else {
						gameListener.startGame();
					}
				}
			})
			.setNegativeButton(R.string.start_new, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A new game deletes the resume data and gives the listener a fresh GameData
					// before opening player setup.
					GameSaver.deleteResumeData(getActivity());
					gameListener.setGameData(new GameListener.GameData());
					gameListener.showGameStartPlayers();
				}
			})
			.show();			

	}

}
