/*
 * Edits the player list for a new game, with one row per Player. The list itself belongs to
 * gameListener and is shared with the other start screens. Each row's tag holds its Player, so the
 * gender, delete and name handlers find the right player through the tag. The restrictions button
 * checks player count and names, saves the players and opens restrictions. The continue button
 * also checks for repeated names and a single gender, with dialogs where the user can go on or go
 * back. It then saves the players with reset game stats and opens the goal screen.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Player;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStartPlayersFragment extends BaseFragment {
	private ViewGroup playersPanel;
	/**
	 * One shared length filter of 20 characters is applied to every player name field. It is
	 * created in onCreateView.
	 */
	InputFilter[] inputFilters;

	private View.OnClickListener sexButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton sexBtn = (ImageButton) v;
			// The button's parent row carries the Player as its tag, which addPlayer sets.
			// Toggling the flag changes the Player object in the shared list directly.
			Player player = (Player) ((View) sexBtn.getParent()).getTag();
			player.man = !player.man;
			setIcon(player, getActivity(), sexBtn);
		}
	};

	private View.OnClickListener removeButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Activity a = getActivity();
			if (a != null && gameListener != null) {
				List<Player> players = gameListener.getPlayers();
				Player player = (Player) ((View) v.getParent()).getTag();
				// Finds the row whose tag equals the clicked row's Player. It clears that row's
				// listeners and tag, removes the row and the list entry, and then refreshes the
				// delete buttons.
				for (int i = 0; i < playersPanel.getChildCount(); i++) {
					ViewGroup itemPanel = (ViewGroup) playersPanel.getChildAt(i);
					if (player.equals(itemPanel.getTag())) {
						player.delete(a);
						itemPanel.findViewById(R.id.sexButton).setOnClickListener(null);
						v.setOnClickListener(null);
						itemPanel.removeAllViews();
						itemPanel.setTag(null);
						playersPanel.removeView(itemPanel);
						players.remove(player);
						enableDisableRemoveButtons();
						return;
					}
				}
			}
		}
	};

	private View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			validateAndSave(true);
		}
	};

	private View.OnClickListener restrictionsListener = new View.OnClickListener() {
		public void onClick(View v) {
			validateAndSave(false);
		}
	};

	/**
	 * Checks run in a fixed order: at least two players, then non-blank names, and a failure stops
	 * at its dialog. Restrictions skip the repeated-name and gender checks. Starting a game goes
	 * on to validateSameSex, which decides whether startGame runs.
	 */
	private void validateAndSave(boolean startGame) {
		if (gameListener == null) {
			return;
		}
		List<Player> players = gameListener.getPlayers();
		if (players == null || players.size() < 2) {
			showMinPlayersDialog();
			return;
		}
		for (Player p : players) {
			if (p.name == null || "".equals(p.name.trim())) {
				showNoNameDialog();
				return;
			}
		}
		if (!startGame) {
			savePlayers();
			showRestrictions();
			return;
		}
		// Counts each exact name. The match is case-sensitive and untrimmed, so "Ann" and "ann"
		// count as different names.
		Map<String, Integer> names = new HashMap<String, Integer>();
		for (Player p : players) {
			Integer cnt = names.get(p.name);
			// Incrementing unboxes the Integer and boxes it again, so the put that follows is what
			// stores the new count.
			if (cnt != null) {
				cnt++;
			}
			else {
				cnt = 1;
			}
			names.put(p.name, cnt);
		}
		for (String name : names.keySet()) {
			Integer cnt = names.get(name);
			// Only the first repeated name found in HashMap order is reported. For example, with
			// Ann, Bob and Ann, the dialog gets a count of 2 and the name "Ann".
			if (cnt > 1) {
				showSameNameDialog(cnt, name);
				return;
			}
		}
		validateSameSex();
	}

	public GameStartPlayersFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_start_players_fragment, container, false);
		inputFilters = new InputFilter[] { new InputFilter.LengthFilter(20) };

		// When gameListener is null, playersPanel stays unset and no buttons are wired up.
		// onActivityCreated then adds no rows either.
		if (v != null && gameListener != null) {
			playersPanel = (ViewGroup) v.findViewById(R.id.playersLayout);

			View addButton = v.findViewById(R.id.playerAddButton);
			addButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Player player = new Player();
					// The Player is added to the shared list first and then given its row, so the
					// list and the rows stay in the same order.
					gameListener.getPlayers().add(player);
					addPlayer(player);
				}
			});

			View continueButton = v.findViewById(R.id.continueButton);
			continueButton.setOnClickListener(continueListener);

			View restrictionsButton = v.findViewById(R.id.restrictionsButton);
			restrictionsButton.setOnClickListener(restrictionsListener);

		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity a = getActivity();
		if (a != null && gameListener != null) {
			a.setTitle(R.string.game_start_players_title);
			List<Player> players = gameListener.getPlayers();
			// Builds one row for each player already in the shared list, for example when this
			// screen opens again.
			for (Player player : players) {
				addPlayer(player);
			}
			try {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			catch (Exception ex) {
				Log.e("Wheel", ex.getMessage(), ex);
			}
		}
	}

	private void addPlayer(Player player) {
		FragmentActivity a = getActivity();

		// Inflating with playersPanel as the root attaches the row to the panel, so the new row is
		// the panel's last child.
		a.getLayoutInflater().inflate(R.layout.game_start_player_item, playersPanel);
		ViewGroup itemPanel = (ViewGroup) playersPanel.getChildAt(playersPanel.getChildCount() - 1);
		itemPanel.setTag(player);

		ImageButton sexBtn = (ImageButton) itemPanel.findViewById(R.id.sexButton);
		setIcon(player, a, sexBtn);
		sexBtn.setOnClickListener(sexButtonListener);

		itemPanel.findViewById(R.id.playerDelButton).setOnClickListener(removeButtonListener);

		EditText nameEdit = (EditText) itemPanel.findViewById(R.id.playerEdit);
		// setText runs before the watcher is attached, so filling the field with the existing name
		// does not go through PlayerNameTextWatcher.
		nameEdit.setFilters(inputFilters);
		nameEdit.setText(player.name);
		nameEdit.addTextChangedListener(new PlayerNameTextWatcher(player));

		// Called after every add, so the delete visibility and keyboard actions take the new row
		// count into account.
		enableDisableRemoveButtons();
	}

	private void setIcon(Player player, final FragmentActivity a, ImageButton sexBtn) {
		InputStream is = null;
		try {
			is = a.getAssets().open(player.man ? "man1.png" : "woman1.png");
			// The icon is 32 scaled pixels in size. For example, a scaledDensity of 2.0 gives a
			// 64×64 bitmap.
			int size = (int) (32 * a.getResources().getDisplayMetrics().scaledDensity);
			sexBtn.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), size, size, true));
		}
		catch (Exception e) {
			// A failure to open or decode the asset is rethrown unchecked, and an error while
			// closing the stream is ignored.
			throw new RuntimeException(e.getMessage(), e);
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Keeps player.name equal to the field text after every edit, so validation reads the names
	 * directly from the shared list.
	 */
	private class PlayerNameTextWatcher implements TextWatcher {
		private Player player;

		private PlayerNameTextWatcher(Player player) {
			this.player = player;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			player.name = s.toString();
		}
	}

	protected void enableDisableRemoveButtons() {
		// Delete buttons appear only with more than two rows. For example, 3 rows show them and 2
		// rows hide them, so the delete buttons cannot take the list below two.
		int visibility = playersPanel.getChildCount() > 2 ? View.VISIBLE : View.INVISIBLE;
		EditText lastEdit = null;
		for (int i = 0; i < playersPanel.getChildCount(); i++) {
			ViewGroup itemPanel = (ViewGroup) playersPanel.getChildAt(i);
			itemPanel.findViewById(R.id.playerDelButton).setVisibility(visibility);
			lastEdit = (EditText) itemPanel.findViewById(R.id.playerEdit);
			// Set "next" action for all edit controls except the last one
			lastEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		if (lastEdit != null) {
			// Last edit control gets the "done" action
			lastEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * This dialog and the no-name dialog have only an OK button, so the user stays on this screen
	 * to fix the list.
	 */
	void showMinPlayersDialog() {
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.min_players_dialog_title).setMessage(R.string.min_players_dialog_message)
				.setPositiveButton(R.string.ok, null).show();
	}

	void showNoNameDialog() {
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.no_name_dialog_title).setMessage(R.string.no_name_dialog_message)
				.setPositiveButton(R.string.ok, null).show();
	}

	void showSameNameDialog(int playersCount, String name) {
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.same_name_dialog_title)
				.setMessage(String.format(getString(R.string.same_name_dialog_message), playersCount, name))
				.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Continuing past the repeated-name warning goes on to the gender check
						// rather than straight to the game.
						validateSameSex();
					}
				}).setNegativeButton(R.string.back_button, null).show();
	}

	void validateSameSex() {
		if (gameListener == null) {
			return;
		}
		boolean female = false;
		boolean male = false;
		List<Player> players = gameListener.getPlayers();
		// An empty list would leave both flags false and open the female-only dialog.
		// validateAndSave reaches this point only with at least two players.
		for (Player p : players) {
			if (p.man) {
				male = true;
			}
			else {
				female = true;
			}
		}
		// A mix of genders sets sameSex to false. Otherwise the dialog lets the user go on with
		// sameSex set to true, or go back.
		if (female && male) {
			gameListener.setSameSex(false);
			startGame();
		}
		else {
			showSameSexDialog(male);
		}
	}

	void showSameSexDialog(boolean male) {
		Activity a = getActivity();
		if (a != null) {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(male ? R.string.male_only_dialog_title : R.string.female_only_dialog_title)
					.setMessage(male ? R.string.male_only_dialog_message : R.string.female_only_dialog_message)
					.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (gameListener != null) {
								gameListener.setSameSex(true);
								dialog.dismiss();
								startGame();
							}
						}
					}).setNegativeButton(R.string.back_button, null).show();
		}
	}

	void startGame() {
		// Hides the keyboard using this fragment's window token before the screen changes.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getView() != null) {
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
		savePlayers();

		if (gameListener != null) {
			gameListener.showGameStartGoal();
		}
	}
	
    private void showRestrictions() {
        if (gameListener != null) {
            gameListener.showRestrictions();
        }        
    }

	private void savePlayers() {
		Activity a = getActivity();
		if (a != null && gameListener != null) {
			List<Player> players = gameListener.getPlayers();
			// Clears the score, tasks, rejected and fantasy of each player before saving, so every
			// game starts from zero. The restrictions path also saves the players this way.
			for (Player player : players) {
				// Reset game scores
				player.score = 0;
				player.tasks = 0;
				player.rejected = 0;
				player.fantasy = null;
				player.save(a);
			}
		}
	}
}
