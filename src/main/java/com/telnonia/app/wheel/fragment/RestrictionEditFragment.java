/*
 * Edits a Restriction, a pair of two different players chosen from two spinners that share one
 * adapter over a player list loaded by a CursorLoader. The chosen row ids live in selectedPlayer1
 * and selectedPlayer2. They are restored from saved state in onFragmentCreate, taken from the
 * model in setUIValues only while still 0, and updated by the spinner listeners. When the cursor
 * arrives they are turned into spinner positions. prepareSave rejects identical players and any
 * pair another restriction already holds in either order, then copies the ids into the model and
 * names it after both players.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.telnonia.app.listeners.LoaderListener;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.PlayersView;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Restriction;

import java.util.List;

public class RestrictionEditFragment extends BaseEditFragment<Restriction> implements LoaderListener {
	/**
	 * Loader id that onLoaderCreated matches to build the players loader.
	 */
	private static final int LOADER_PLAYERS = 43921;

	private static final String SELECTED_PLAYER1 = "SELECTED_PLAYER1";
	private static final String SELECTED_PLAYER2 = "SELECTED_PLAYER2";
	
	/**
	 * Player row ids where 0 means none chosen yet; setUIValues and isSaveEnabled both rely on
	 * that.
	 */
	public long selectedPlayer1 = 0;
	public long selectedPlayer2 = 0;
	
	private Spinner player1Spinner;
	private Spinner player2Spinner;
	
	private SimpleCursorAdapter playerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.restriction_edit_fragment, container, false);		 
		
		if (v!= null) {
			player1Spinner = (Spinner) v.findViewById(R.id.player1Spinner);
			player2Spinner = (Spinner) v.findViewById(R.id.player2Spinner);
		}
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the ids lets a recreated fragment keep the user's picks instead of reverting to
		// the model's players.
		outState.putLong(SELECTED_PLAYER1, selectedPlayer1);
		outState.putLong(SELECTED_PLAYER2, selectedPlayer2);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		Activity activity = getActivity();
		
		if (activity == null || isDetached()) {
			return;
		}
		
		activity.setTitle(R.string.restriction_edit_title);
		
		// Starts without a cursor; onLoaderFinished swaps one in and the "name" column fills
		// text1.
		playerAdapter = new SimpleCursorAdapter(activity, android.R.layout.simple_spinner_item, null,  
				new String[] { "name" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Both spinners use one adapter, so a position refers to the same player row in each.
		player1Spinner.setAdapter(playerAdapter);
		player2Spinner.setAdapter(playerAdapter);
		
		this.executeLoader(LOADER_PLAYERS, null, this);		
		
		// Restored ids win over the model because setUIValues fills only fields that are still 0.
		if (savedInstanceState != null) {
			selectedPlayer1 = savedInstanceState.getLong(SELECTED_PLAYER1);
			selectedPlayer2 = savedInstanceState.getLong(SELECTED_PLAYER2);
		}
	}
	

	@Override
	protected void setUIValues() {
		// Only zero fields take the model's value, so restored or user-picked ids are kept.
		if (selectedPlayer1 == 0) {
			selectedPlayer1 = model.player1;
		}
		
		if (selectedPlayer2 == 0) {
			selectedPlayer2 = model.player2;
		}		
	}

	@Override
	protected boolean prepareSave() {
		Activity activity = this.getActivity();
		
		if (activity == null || isDetached()) {
			return false;
		}
		
		if (selectedPlayer1 == selectedPlayer2) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.restriction_same_players_title)
				.setMessage(R.string.restriction_same_players_message)
				.setNegativeButton(R.string.ok, null)
				.show();
			
			return false;
		}
		
		List<Restriction> rs = Restriction.getAll(activity);
		
		if (rs != null) {
			for (Restriction r : rs) {				
				// The match ignores order: an existing pair (5, 9) blocks both (5, 9) and (9, 5).
				// The r.id check skips the record being edited.
				if (r.id != model.id && (r.player1 == selectedPlayer1 || r.player2 == selectedPlayer1) 
						&& (r.player1 == selectedPlayer2 || r.player2 == selectedPlayer2)) {
					new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.restriction_duplicate_title)
						.setMessage(R.string.restriction_duplicate_message)
						.setNegativeButton(R.string.ok, null)
						.show();
					
					return false;
				}
			}
		}
		
		model.player1 = selectedPlayer1;
		model.player2 = selectedPlayer2;		

		// Both players are looked up to build a name such as "A & B"; if either lookup returns
		// null, save is refused.
		Player p1 = Player.get(activity, selectedPlayer1);
		Player p2 = Player.get(activity, selectedPlayer2);
		
		if (p1 != null && p2 != null) {
			model.name = String.format("%s & %s", p1.name, p2.name);
		} else {
			return false;
		}
		
		return true;
	}

	@Override
	protected void setListeners() {
		if (player1Spinner != null) {
			player1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Marks the form dirty only when the chosen id differs from the stored one, so
					// selecting the same player again changes nothing.
					if (selectedPlayer1 != id) {
						selectedPlayer1 = id;
						markDirty();
					}
				}
		
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
		
			});
		}
		
		if (player2Spinner != null) {
			player2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (selectedPlayer2 != id) {
						selectedPlayer2 = id;
						markDirty();
					}
				}
		
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
		
				}
		
			});
		}
	}

	@Override
	protected Restriction createNewModel() {
		return new Restriction();
	}

	@Override
	public Loader<Cursor> onLoaderCreated(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		switch (id) {
		case LOADER_PLAYERS:
			// Players are sorted by name, which is the row order onLoaderFinished counts positions
			// in.
			loader = new CursorLoader(getActivity(), PlayersView.VIEW.getContentLookup(),
								null, null, null, "name");
			break;
		}
		
		return loader;
	}

	@Override
	public void onLoaderFinished(Loader<Cursor> loader, Cursor data) {
		playerAdapter.swapCursor(data);		
		
		if (data != null) {
			// For example, if selectedPlayer2 matches the third row, p is 2 there and
			// player2Spinner moves to position 2.
			int p = 0;
			
			// The row counter p equals the spinner position because the adapter shows this same
			// cursor in the same order. A redelivered cursor is read again from its first row.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				long playerId = data.getLong(data.getColumnIndexOrThrow("_id"));
				
				if (selectedPlayer1 == playerId) {
					player1Spinner.setSelection(p);
				}
				
				if (selectedPlayer2 == playerId) {
					player2Spinner.setSelection(p);
				}
				
				p++;
			}
		}
	}

	@Override
	public void onLoaderCanceled(Loader<Cursor> loader) {
		// Clears the adapter's cursor when the loader reports cancellation.
		playerAdapter.swapCursor(null);
	}

	@Override
	public boolean isSaveEnabled() {
		// Save stays off until both players are chosen and the player list has rows, on top of the
		// base class's own condition.
		return selectedPlayer1 != 0 && selectedPlayer2 != 0 && playerAdapter != null 
				&& !playerAdapter.isEmpty() && super.isSaveEnabled();
	}	
}
