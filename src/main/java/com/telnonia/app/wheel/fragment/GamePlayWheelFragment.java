/*
 * Runs the wheel screen of a game. On activity creation it loads the players, builds a 12-slot
 * wheel if needed, and either restores the current player's pending task or switches player, then
 * loads tasks in the background. WheelView calls back here when a spin starts and stops. On stop,
 * the winning slot is mapped through data.wheel to a category id, the matching category is stored
 * in the shared GameData, and tasks are drawn until one is shown or none remain. All game state
 * lives in the GameData reached through gameListener. The fragment itself holds only views, a
 * Handler for posting work, and a screen wake lock held from onResume to onPause.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.wheel.GameController;
import com.telnonia.app.wheel.GameListener;
import com.telnonia.app.wheel.GameListener.GameData;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;
import com.telnonia.app.wheel.view.WheelListener;
import com.telnonia.app.wheel.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class GamePlayWheelFragment extends AbstractGamePlayFragment implements View.OnClickListener, WheelListener
{

	private WheelView	wheelView;
	
	private PowerManager.WakeLock wakeLock;
	
	private Handler handler;
	
	private View scoreLevelLayout;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_play_wheel_fragment, container, false);
		if (v != null) {
			scoreLevelLayout = v.findViewById(R.id.scoreLevelLayout);
			if (scoreLevelLayout != null) {
				scoreLevelLayout.setVisibility(View.VISIBLE);
				View scoreBtn = v.findViewById(R.id.scoreButton);
				if (scoreBtn != null) {
					scoreBtn.setOnClickListener(this);
					// The legend button is wired only inside the score-button check, so both
					// buttons are set up together.
					v.findViewById(R.id.legendButton).setOnClickListener(this);
				}
			}
			wheelView = (WheelView) v.findViewById(R.id.wheel);
			// Registering this fragment makes the wheel report spins through onStartSpinning and
			// onStopSpinning.
			wheelView.setListener(this);
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity a = getActivity();
		if (a != null && !isDetached()) {
			 setHasOptionsMenu(true);
			 handler = new Handler();
			 if (gameListener != null) {
				 // show the categories change alert only once
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
				if (!prefs.getBoolean("cat_change_alert", false)) {
					showCatChangeAlert();
					// commit() writes the flag synchronously, so it is stored before the rest of
					// setup continues.
					prefs.edit().putBoolean("cat_change_alert", true).commit();
				}
				GameData data = gameListener.getGameData();
				// dataLoaded is false on first entry and after a failed task load; when true, the
				// game state is already in memory and only the wheel is reset.
				if (!data.dataLoaded) {
					GameController.loadPlayers(gameListener);
					// The wheel is rebuilt when it is absent or does not hold exactly 12 slots;
					// for example, a 10-entry list is regenerated.
					if (data.wheel == null || data.wheel.size() != 12) {
						GameController.createWheel(data);
					}
					setWheelReady();
					// A non-negative playerIdx means a player is already current: a pending task
					// is shown again, otherwise the listener is told about that player.
					if (data.playerIdx >= 0) {
						if (gameListener.getGameData().task != null) {
							 GameController.showTask(a, gameListener);
						}
						else {
							gameListener.onPlayerSwitched(data.playerIdx);
						}
					}
					else {
						GameController.switchPlayer(a, gameListener, null);
						// The toast reads data.playerIdx, so switchPlayer must have set it to a
						// valid index by this point.
						Toast.makeText(a, getString(R.string.switch_player_message, gameListener.getPlayers().get(data.playerIdx)), Toast.LENGTH_LONG).show();
					}
					loadData();
				}
				else {
					setSpinReady();
				}
				// playerIdx must be a valid index into the players list here, because no bound
				// check is made.
				a.setTitle(gameListener.getPlayers().get(data.playerIdx).name);
			 }
		}
	}
	
    private void showCatChangeAlert() {
        new AlertDialog.Builder(getActivity())
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.new_feature_title)
            .setMessage(R.string.categories_change_message)
            .setPositiveButton(R.string.ok, null)
            .show();
    }
	
	/**
	 * Resets the wheel and shows the score and legend bar only when no task is pending, so the bar
	 * stays hidden while a task is open.
	 */
	public void setSpinReady() {
		if (wheelView != null) {
			wheelView.resetWheel();
		}
		if (scoreLevelLayout != null) {
			if (gameListener.getGameData().task == null) {
				scoreLevelLayout.setVisibility(View.VISIBLE);
			}
			else {
				scoreLevelLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scoreButton:
			showScore();
			break;
		case R.id.legendButton:
			showLegend();
			break;
		}
	}

	public void onStartSpinning() {
		if (scoreLevelLayout != null) {
			scoreLevelLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * winner is a 1-based slot number: winner 1 reads data.wheel.get(0). The work is posted to the
	 * handler created in onActivityCreated, and it rechecks attachment because the fragment may be
	 * gone by the time it runs.
	 */
	public void onStopSpinning(final int winner) {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (isDetached() || getActivity() == null || gameListener == null) {
						return;
					}
					GameData data = gameListener.getGameData();
					long catId = data.wheel.get(winner - 1);
					// If no game category has the slot's id, data.category keeps whatever value it
					// held before.
					for (Category cat : data.gameCategories) {
						if (cat.id == catId) {
							data.category = cat;
							break;
						}
					}
					do {
						// keep picking tasks until one can be shown
						Task task = GameController.getTask(gameListener);
						// A null task means none is left to draw, so the no-task dialog is shown
						// and the loop ends without calling showTask.
						if (task == null) {
							showNoTask();
							break;
						}
					} while (!GameController.showTask(getActivity(), gameListener));
					
				}
			});
		}
		
	}


	/**
	 * Also sets the activity title to the current player's name, but only when a player is
	 * selected.
	 */
	private void setWheelReady() {
		setSpinReady();
		if (gameListener != null) {
			Activity a = getActivity();
			GameData data = gameListener.getGameData();
			if (a != null && data != null && data.playerIdx >= 0) {
				a.setTitle(gameListener.getPlayers().get(data.playerIdx).name);
			}
		}
	}
	
	public void showWheel() {
		setWheelReady();
	}

	private void loadData() {
		if (gameListener != null) {
			final Activity a = getActivity();
			if (a != null) {
				new TasksLoader(a).execute();
			}
		}
	}
	
	/**
	 * Loads tasks off the main thread under a fixed task id with no listener. A failure leaves
	 * dataLoaded false, so the next onActivityCreated repeats the first-entry setup.
	 */
	private class TasksLoader extends AsyncProgressTask<Void, Boolean> {

		public TasksLoader(Activity a) {
			super(3456743, a, null, "Loading...", false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean loaded;
			// The result is true only when loadTasks finishes without a LoadException.
			if (gameListener == null) {
				loaded = false;
			}
			else {
				try {
					GameController.loadTasks(getActivity(), gameListener);
					loaded = true;
				} catch (GameController.LoadException e) {
					loaded = false;
				}
			}
			return loaded;
		}

		@Override
		protected void onFinished(Boolean result) {
			if (gameListener != null) {
				GameData data = gameListener.getGameData();
				// A null result counts as a failed load.
				data.dataLoaded = result != null && result.booleanValue() && data != null;
			}
		}

	}
	
	/**
	 * Shows a dialog naming data.category, which onStopSpinning has just set. Its OK button calls
	 * setWheelReady, so the player can spin again.
	 */
	private void showNoTask() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					Activity a = getActivity();
					if (a == null || gameListener == null) {
						return;
					}
					GameData data = gameListener.getGameData();
					new AlertDialog.Builder(a)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.no_task_title)
					.setMessage(getString(R.string.no_task_message, data.category.name))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setWheelReady();
								}
							})
					.show();
				}
			});
			
		}
	}
	
	/**
	 * Builds the legend only after tasks have loaded. It walks the wheel in slot order, skips ids
	 * of zero or below, and adds the first category matching each id, so a category repeated on
	 * the wheel appears once per slot.
	 */
	public void showLegend() {
		if (gameListener != null) {
			GameData data = gameListener.getGameData();
			if (data != null && data.dataLoaded) {
				List<Category> catLst = new ArrayList<Category>(12);
				for (Long id : data.wheel) {
					if (id > 0) {
						for (Category cat : data.gameCategories) {
							if (cat.id == id) {
								catLst.add(cat);
								break;
							}
						}
					}
				}
				if (gameListener != null) {
					gameListener.showLegend(catLst);
				}
			}
		}
	}
	
	public void showScore() {
		if (gameListener != null && gameListener.getPlayers() != null) {
			gameListener.showScore();
		}
	}
	
	
	/**
	 * The lock is released with any exception logged rather than thrown. It is then set to null,
	 * so each pause releases at most the lock taken by the matching onResume.
	 */
	@Override
	public void onPause() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} 
			catch (Exception e) {
				Log.w("GameActivity", e.getMessage());
			}
			wakeLock = null;
		}
		if (wheelView != null) {
			wheelView.onPause();
		}
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		Activity a = getActivity();
		if (a != null) {
			// A new screen-dim wake lock is taken on every resume, keeping the screen on while the
			// wheel is visible.
			wakeLock = ((PowerManager) a.getSystemService(Context.POWER_SERVICE))
				.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "Wheel");//$NON-NLS-1$
			wakeLock.acquire();
		}
		if (wheelView != null) {
			wheelView.onResume();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.game_play_wheel, menu);
		// When HONEYCOMB is false, onPrepareOptionsMenu is run right after inflating.
		if (!HONEYCOMB) {
           	onPrepareOptionsMenu(menu);
    	}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only the categories item is handled; any other item returns false so other handlers can
		// process it.
		if (R.id.categoiesItem == item.getItemId()) {
			if (gameListener != null) {
				gameListener.showGameStartCategories();
			}
			handled = true;
		}
		return handled;
	}

}
