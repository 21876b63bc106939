/*
 * Base for edit screens with save and cancel menu items, tracking whether the form has unsaved
 * changes. onActivityCreated runs a fixed sequence: load data, restore the dirty flag, run
 * subclass setup, fill the UI, attach listeners and adjust visibility. Text watchers and check
 * listeners call markDirty. In dual pane, the companion list fragment is disabled while the form
 * is dirty and enabled again on clean or cancel. Each mark call refreshes the options menu.
 */
package com.telnonia.app.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonia.app.R;

public abstract class MMobileSaveCancelFragment extends MMobileBaseFragment implements TextWatcher,
		CompoundButton.OnCheckedChangeListener {

	private static final String BUNDLE_DIRTY = "dirty";

	/**
	 * Only flips while started is true, so values filled in by code do not count as edits.
	 */
	private boolean dirty;
	protected abstract int getMainFragmentId();

	protected abstract void setListeners();

	protected abstract void setUIValues();

	protected abstract void initData(Bundle savedInstanceState);


	protected abstract boolean prepareSave();

	public abstract void save();

	protected abstract void onFragmentCreate(Bundle savedInstanceState);

	/**
	 * Set in onStart. setUIValues in onActivityCreated runs before that, so the initial values
	 * leave the form clean.
	 */
	private boolean started;

	private TextView[] requiredFields;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// initData runs before subclass setup and setUIValues, so the model exists when the fields
		// are filled.
		initData(savedInstanceState);

		if (savedInstanceState != null) {
			this.dirty = savedInstanceState.getBoolean(BUNDLE_DIRTY, false);
			// A form that was dirty before recreation locks the list again in dual pane.
			if (this.dirty && isDual() && !isDetached()) {
				BaseListFragment listFragment = getListFragment();
				if (listFragment != null) {
					listFragment.disableList();
				}
			}
		}

		onFragmentCreate(savedInstanceState);
		setUIValues();
		setUIListeners();
		processUIVisibility();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(BUNDLE_DIRTY, this.dirty);
		super.onSaveInstanceState(outState);
	}

	protected void processUIVisibility() {
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	protected final void setRequiredFields(TextView... fields) {
		this.requiredFields = fields;
		for (TextView view : fields) {
			view.addTextChangedListener(this);
		}
	}

	protected final void setDirtyTextFields(TextView... fields) {
		for (TextView view : fields) {
			view.addTextChangedListener(this);
		}
	}

	protected final void setDirtyCheckFields(CheckBox... fields) {
		for (CheckBox view : fields) {
			view.setOnCheckedChangeListener(this);
		}
	}

	public boolean isDirty() {
		// Single pane and new records always count as dirty, so cancel stays visible. In dual
		// pane, an existing record counts only once it has been edited.
		return dirty || !isDual() || isNewRecord();
	}

	protected boolean isNewRecord() {
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem saveMenu = menu.findItem(R.id.itemSave);
		MenuItem cancelMenu = menu.findItem(R.id.itemCancel);

		if (saveMenu == null || cancelMenu == null) {
			return;
		}
		if (isDirty()) {
			cancelMenu.setVisible(true);
			if (isSaveEnabled()) {
				saveMenu.setVisible(true);
			} else {
				saveMenu.setVisible(false);
			}
		} else {
			cancelMenu.setVisible(false);
			saveMenu.setVisible(false);
		}
	}

	protected void markDirty() {
		if (isDetached()) {
			return;
		}
		// Only the change from clean to dirty locks the list. Later edits just refresh the menu,
		// so save can appear once the required fields are filled.
		if (started && !dirty) {
			this.dirty = true;
			if (isDual()) {
				BaseListFragment listFragment = getListFragment();
				if (listFragment != null) {
					listFragment.disableList();
				}
			}
		}
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	public void markClean() {
		if (isDetached()) {
			return;
		}
		if (started && dirty) {
			this.dirty = false;
			if (isDual()) {
				BaseListFragment listFragment = getListFragment();
				if (listFragment != null) {
					listFragment.enableList();
				}
			}
		}
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	private void setUIListeners() {
		setListeners();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		markDirty();
	}

	private BaseListFragment getListFragment() {
		Fragment listFragment = getFragmentManager().findFragmentById(getMainFragmentId());
		// Returns null when the main pane holds no fragment, or holds one that is not a
		// BaseListFragment.
		if (listFragment != null && BaseListFragment.class.isAssignableFrom(listFragment.getClass())) {
			return (BaseListFragment) listFragment;
		} else {
			return null;
		}
	}

	public boolean isSaveEnabled() {
		boolean result = false;
		// Save needs an edit and, if required fields were set, every one of them non-blank after
		// trimming. For example, a field holding only spaces keeps save hidden.
		if (dirty) {
			result = true;
			if (requiredFields != null) {

				result = false;
				for (TextView v : requiredFields) {
					CharSequence txt = v.getText();
					if (txt == null || "".equals(txt.toString().trim())) {
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getMenu(), menu);
	}

	protected int getMenu() {
		return R.menu.edit_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.itemSave) {
			onSave();
		} else if (item.getItemId() == R.id.itemCancel) {
			onCancel();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public final void onSave() {
		try {
			// If prepareSave returns false, the save stops and the dirty flag stays set. Dirty is
			// cleared before save runs, so the refreshed menu hides both items.
			if (prepareSave()) {
				this.dirty = false;
				if (!isDetached()) {
					getActivity().supportInvalidateOptionsMenu();
				}
				save();
			}
		} catch (Exception e) {
			// Any exception from prepareSave or save is shown as a long toast carrying its
			// message.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void onCancel() {
		if (isDual()) {
			if (!isDetached()) {
				if (isNewRecord()) {
					// A new record has nothing to revert to, so its form is removed.
					getFragmentManager().beginTransaction().remove(MMobileSaveCancelFragment.this).commit();
				} else {
					// started is cleared while setUIValues restores the fields, so the listener
					// calls this triggers do not mark the form dirty.
					this.started = false;
					setUIValues();
					this.started = true;
					this.dirty = false;
				}
				getActivity().supportInvalidateOptionsMenu();
			}
			BaseListFragment listFragment = getListFragment();
			if (listFragment != null) {
				listFragment.enableList();
			}
		} else {
			// In single pane, cancel simply leaves the screen.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		markDirty();
	}

	public final void showDialog(DialogFragment dialog, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Any dialog already under this tag is removed first. The transaction goes on the back
		// stack so that Back dismisses the new dialog.
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		dialog.show(ft, tag);
	}
}
