/*
 * Edits one Task: the form shows its text, enabled flag, category and which player it applies to,
 * and on save writes them back and works out how many players the text needs. Categories arrive
 * through a cursor loader whose result fills the category spinner and then reselects the
 * remembered category. The chosen category and player live in selectedCategoryId and
 * selectedPlayer, which the spinner listeners, saved instance state, setUIValues and prepareSave
 * all share. The add-code button opens a dialog whose three buttons insert a placeholder code into
 * the text.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnonia.app.listeners.LoaderListener;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.model.Task;

public class TaskEditFragment extends BaseEditFragment<Task> implements LoaderListener, View.OnClickListener {
	private static final int LOADER_CATEGORIES = 3212;
	private static final String SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID";
	private static final String SELECTED_PLAYER = "SELECTED_PLAYER";
	
	private CheckBox enabledCheck;
	private EditText textEdit;
	private Spinner categorySpinner;
	private Spinner playerSpinner;
	
	private SimpleCursorAdapter categoryAdapter;
	/**
	 * Zero means no category chosen yet. A caller such as the task list may set it before the
	 * fragment is shown, and setUIValues falls back to the model's category only while it is still
	 * zero.
	 */
	public long selectedCategoryId = 0;
	/**
	 * Spinner index for the player: 0 any, 1 female, 2 male, in the order the items are added in
	 * onFragmentCreate. -1 means not yet taken from the model or saved state.
	 */
	public int selectedPlayer = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.task_edit_fragment, container, false);
		if (null != v) {
			categorySpinner = (Spinner) v.findViewById(R.id.levelsSpinner);
			playerSpinner = (Spinner) v.findViewById(R.id.playerSpinner);
			v.findViewById(R.id.playerLabel).setVisibility(View.VISIBLE);
			enabledCheck = (CheckBox) v.findViewById(R.id.enabledCheck);
			textEdit = (EditText) v.findViewById(R.id.textEdit);
			v.findViewById(R.id.addCodeButton).setOnClickListener(this);
		}
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both selections survive recreation, so a choice the user made is not replaced by the
		// model's values when setUIValues runs again.
		outState.putLong(SELECTED_CATEGORY_ID, selectedCategoryId);
		outState.putInt(SELECTED_PLAYER, selectedPlayer);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		Activity act = getActivity();
		if (null != act && !isDetached()) {
			act.setTitle(R.string.task_edit_title);
			
			// setup player spinner
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAdapter.add(getString(R.string.sex_any));
			spinnerAdapter.add(getString(R.string.sex_female));
			spinnerAdapter.add(getString(R.string.sex_male));
			playerSpinner.setAdapter(spinnerAdapter);
			playerSpinner.setVisibility(View.VISIBLE);
			
			categoryAdapter = new SimpleCursorAdapter(act, R.layout.spinner_item, null, 
					new String[] { "name" }, new int[] { android.R.id.text1 }, 
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(categoryAdapter);
			categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only a change of id updates the field and marks the form dirty.
					if (selectedCategoryId != id) {
						selectedCategoryId = id;
						markDirty();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			executeLoader(LOADER_CATEGORIES, null, this);
			setRequiredFields(textEdit);
			setDirtyCheckFields(enabledCheck);
			
			// Restored values replace the defaults 0 and -1, which stops setUIValues from reading
			// them from the model again.
			if (null != savedInstanceState) {
				selectedCategoryId = savedInstanceState.getLong(SELECTED_CATEGORY_ID);
				selectedPlayer = savedInstanceState.getInt(SELECTED_PLAYER);
			}
		}
	}
	
	@Override
	protected void setUIValues() {
		if (selectedCategoryId == 0) {
			selectedCategoryId = model.categoryId;
		}
		// For example, a task for both sexes gives 0, a female-only task gives 1, and any other
		// combination, including neither flag set, gives 2.
		if (selectedPlayer == -1) {
			if (model.female && model.male) {
				selectedPlayer = 0;
			} else if (model.female) {
				selectedPlayer = 1;
			} else {
				selectedPlayer = 2;
			}
		}
		
		if (null != playerSpinner) {
			playerSpinner.setSelection(selectedPlayer, false);	
		}
		textEdit.setText(model.text);
		enabledCheck.setChecked(model.enabled);
	}

	@Override
	protected boolean prepareSave() {
		
		// Set the category
		model.categoryId = selectedCategoryId;
		
		if (null != playerSpinner) {
			// This reverses the mapping in setUIValues: index 0 sets both flags, 1 only female, 2
			// only male. Without a player spinner the task applies to both.
			model.female = selectedPlayer == 0 || selectedPlayer == 1;
			model.male = selectedPlayer == 0 || selectedPlayer == 2;
		} else {
			model.female = model.male = true;
		}
		model.enabled = enabledCheck.isChecked();
		model.text = textEdit.getText().toString();
		updateMinValues(model);
		
		return true;
	}
	
	/**
	 * Player minimums come from the placeholder codes in the task text. Each code is counted by
	 * repeated indexOf calls, each search restarting one character after the previous hit. For
	 * "%ANY% and %SAME SEX% swap with %OPPOSITE SEX%" each count is 1, so minPlayers is 1 + 1 + 1
	 * + 1 = 4.
	 */
	private void updateMinValues(Task task) {
		// Starts at one, so a text with no codes still needs one player.
		int minPlayers = 1;
		int minSameSex = 0;
		int minOppositeSex = 0;
		int indexText = 0;
		
		// Count the occurrences of each player code in the text
		while (true) {
			indexText = task.text.indexOf(ANY_CODE, indexText);
			if (-1 == indexText) {
				break;
			}
			minPlayers++;
			indexText += 1;
		}
		indexText = 0;
		while (true) {
			indexText = task.text.indexOf(SAME_SEX_CODE, indexText);
			if (-1 == indexText) {
				break;
			}
			minSameSex++;
			indexText += 1;
		}
		indexText = 0;
		while (true) {
			indexText = task.text.indexOf(OPPOSITE_SEX_CODE, indexText);
			if (-1 == indexText) {
				break;
			}
			minOppositeSex++;
			indexText += 1;
		}

		// Set the min player values.
		minPlayers += minSameSex;
		// The sex-specific counts are stored on their own and also added to the total.
		minPlayers += minOppositeSex;
		
		task.minPlayers = minPlayers;
		task.minSameSex = minSameSex;
		task.minOppositeSex = minOppositeSex;
	}
	
	@Override
	protected void setListeners() {
		if (null != playerSpinner) {
			playerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (selectedPlayer != position) {
						selectedPlayer = position;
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
	protected Task createNewModel() {
		return new Task();
	}

	@Override
	public Loader<Cursor> onLoaderCreated(int loaderId, Bundle bundle) {
		
		Loader<Cursor> loader = null;
		
		switch (loaderId) {
		case LOADER_CATEGORIES:
			// Categories are sorted by position, with _id breaking ties. This order decides the
			// spinner positions.
			loader = new CursorLoader(getActivity(), CategoriesView.VIEW.getContentLookup(), 
				null, null, null, "position,_id");
			break;
		}
		return loader;
	}

	@Override
	public void onLoaderFinished(Loader<Cursor> loader, Cursor result) {
		
		// Update the list adapter from the cursor.
		categoryAdapter.swapCursor(result);
		categoryAdapter.notifyDataSetChanged();
		
		if (null != result) {
			// Counts rows until one has an _id equal to selectedCategoryId and selects that
			// position. If no row matches, the spinner keeps its current selection. The adapter
			// already holds this cursor, so the counted position matches the spinner's rows.
			int pos = 0;
			// A redelivered or already read cursor is read again from its first row.
			result.moveToPosition(-1);
			while (result.moveToNext()) {
				if (selectedCategoryId == result.getLong(
						result.getColumnIndexOrThrow("_id"))) {
					categorySpinner.setSelection(pos);
					break;
				}
				pos++;
			}
			
		}
	}

	@Override
	public void onLoaderCanceled(Loader<Cursor> loader) {
		categoryAdapter.swapCursor(null);
	}
	
	@Override
	public boolean isSaveEnabled() {
		// Saving needs a chosen category and at least one category row, in addition to whatever
		// checks the base class makes.
		return selectedCategoryId != 0
				&& null != categoryAdapter
				&& !categoryAdapter.isEmpty()
				&& super.isSaveEnabled();
	}
	
	private static final String ANY_CODE = "%ANY%";
	private static final String SAME_SEX_CODE = "%SAME SEX%";
	private static final String OPPOSITE_SEX_CODE = "%OPPOSITE SEX%";
	
	private void showCodesDialog() {
		// A new dialog is built on each tap. Each code button gets the dialog as its tag so
		// onClick can dismiss it after inserting the code.
		View v = getActivity().getLayoutInflater().inflate(R.layout.task_edit_codes_dialog, null);
		AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.codes_dialog_title)
			.setView(v).create();
		View anyButton = v.findViewById(R.id.anyButton);
		anyButton.setTag(ad);
		anyButton.setOnClickListener(this);
		View sameButton = v.findViewById(R.id.sameButton);
		sameButton.setTag(ad);
		sameButton.setOnClickListener(this);
		View otherButton = v.findViewById(R.id.otherButton);
		otherButton.setTag(ad);
		otherButton.setOnClickListener(this);
		
		ad.show();
	}

	@Override
	public void onClick(View v) {
		// The dialog's buttons and the form's add-code button share this listener and are told
		// apart by view id.
		switch (v.getId()) {
		case R.id.anyButton:
			insertCode(ANY_CODE);
			((AlertDialog) v.getTag()).dismiss();
			break;
		case R.id.sameButton:
			insertCode(SAME_SEX_CODE);
			((AlertDialog) v.getTag()).dismiss();
			break;
		case R.id.otherButton:
			insertCode(OPPOSITE_SEX_CODE);
			((AlertDialog) v.getTag()).dismiss();
			break;
		case R.id.addCodeButton:
			showCodesDialog();
			break;
		}
	}
	
	/**
	 * Replaces the current text selection with the given code.
	 */
	private void insertCode(String code) {
		// Start and end can come in either order when the selection was made backwards, hence min
		// and max. With no selection both equal the cursor position, so the code is simply
		// inserted there.
		int selStart = textEdit.getSelectionStart();
		int selEnd = textEdit.getSelectionEnd();
		Editable text = textEdit.getText();
		text.replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), 
				code, 0, code.length());
	}
}
