/*
 * Lets the user choose which categories go on the wheel before a game starts. On activity creation
 * a background loader reads the CategoriesEnabledNotEmptyView lookup ordered by _id. Its result
 * reaches onFinished, is stored through gameListener, and is shown as a checkbox list whose ticks
 * write straight into each Category's checked flag. Continue numbers every category by list
 * position, saves all of them in the background, stores the checked ones as the game categories,
 * and then either starts the game or asks about having fewer or more than 12. The category list
 * held by gameListener is the state shared by the adapter and doStart.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telnonia.app.MMobileFragmentActivity;
import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.async.AsyncTaskListener;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.model.Category;

import java.util.ArrayList;
import java.util.List;

public class GameStartCategoriesFragment extends BaseListFragment implements
		View.OnClickListener
{
	/**
	 * This id tags the loader so its result can be routed in onFinished.
	 */
	private static final int TASK_CATEGORIES = 912132;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_start_categories_fragment, container,
				false);
		v.findViewById(R.id.continueButton).setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity a = getActivity();
		if (a != null && gameListener != null) {
			try {
				a.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} 
			catch(Exception e) {
				Log.e("Wheel", e.getMessage(), e);
			}
			// The activity is passed as the task listener, so the host must be an
			// MMobileFragmentActivity or the cast throws.
			new CategoriesLoader(a, (MMobileFragmentActivity) a).execute();
			a.setTitle(R.string.game_start_categories_title);
		}
	}

	@Override
	public boolean onFinished(int taskId, Object result) {
		boolean handled = true;
		// A null result, which the loader returns when there is no activity or content resolver,
		// is reported as handled and ignored.
		if (result != null) {
			switch (taskId) {
			case TASK_CATEGORIES:
				if (gameListener != null) {
					gameListener.setAllCategories((List<Category>) result);
					getListView().setAdapter(
							new CategoriesAdapter(gameListener.getAllCategories()));
				}
				break;
			default:
				handled = super.onFinished(taskId, result);
			}
		}
		return handled;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continueButton:
			// This check counts all loaded categories, not only the checked ones; doStart repeats
			// the check on the checked subset.
			if (gameListener != null && gameListener.getAllCategories() != null
					&& (gameListener.getAllCategories().size() >= 2)) {
				doStart();
			}
			else {
				showNotEnoughCategoriesDialog();
			}
			break;
		}
	}

	/**
	 * Positions are 1-based in list order (the third category gets position 3) and are set on
	 * every category before saving. Saving and setGameCategories both run before the count checks,
	 * so the selection is kept even when a dialog stops the start, and a Yes answer proceeds with
	 * it.
	 */
	void doStart() {
		if (gameListener != null) {
			List<Category> categs = new ArrayList<Category>();
			List<Category> categories = gameListener.getAllCategories();
			int len = categories.size();
			for (int i = 0; i < len; i++) {
				Category cat = categories.get(i);
				cat.position = i + 1;
				if (cat.checked) {
					categs.add(cat);
				}
			}
			final Activity a = getActivity();
			if (a != null) {
				new AsyncUpdater(a.getApplicationContext()).execute(categories);
				gameListener.setGameCategories(categs);
				// For example, 5 checked categories bring up the extend dialog, 15 bring up the
				// truncate dialog, and exactly 12 go straight to the game.
				if (categs.size() < 2) {
					showNotEnoughCategoriesDialog();
					return;
				}
				if (categs.size() < 12) {
					showRepeatCategoriesDialog();
					return;
				}
				else if (categs.size() > 12) {
					showTruncateCategoriesDialog();
					return;
				}
				showNextScreen();
			}
		}
	}

	private void showNotEnoughCategoriesDialog() {
		Activity a = getActivity();
		if (a != null) {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.not_enough_categories_start_dialog_title)
					.setMessage(R.string.not_enough_categories_start_dialog_message)
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	private void showRepeatCategoriesDialog() {
		Activity a = getActivity();
		if (a != null) {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.extend_categories_start_dialog_title)
					.setMessage(R.string.extend_categories_start_dialog_message)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showNextScreen();
						}
					}).setNegativeButton(R.string.no, null).show();
		}
	}

	private void showTruncateCategoriesDialog() {
		Activity a = getActivity();
		if (a != null) {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.truncate_categories_start_dialog_title)
					.setMessage(R.string.truncate_categories_start_dialog_message)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showNextScreen();
						}
					})
					.setNegativeButton(R.string.no, null).show();
		}
	}

	/**
	 * The wheel is reset before the game starts.
	 */
	protected void showNextScreen() {
		if (gameListener != null) {
			gameListener.resetWheel();
			gameListener.startGame();
		}
	}
	

	/**
	 * Being static and holding the application context, it keeps no reference to the fragment or
	 * activity while saving. Only the first list argument is saved.
	 */
	private static class AsyncUpdater extends AsyncTask<List<Category>, Void, Void> {
		private Context ctx;
		
		public AsyncUpdater(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Void doInBackground(List<Category>... params) {
			if (ctx != null) {
				for (Category item : params[0]) {
					item.save(ctx);
				}
			}
			return null;
		}
		
	}

	class ViewHolder {
		CheckBox name;
	}

	/**
	 * The adapter is built on the list held by gameListener, which getView also reads from
	 * directly.
	 */
	class CategoriesAdapter extends ArrayAdapter<Category> {
		public CategoriesAdapter(List<Category> items) {
			super(getActivity(), R.layout.game_start_categories_row, items);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			if (row == null) {
				row = getActivity().getLayoutInflater().inflate(
						R.layout.game_start_categories_row, parent, false);
				holder = new ViewHolder();
				holder.name = (CheckBox) row.findViewById(R.id.name);
				// The listener is attached once per inflated row and finds its category through
				// the checkbox tag, so a recycled row writes to whichever category it currently
				// shows.
				holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						((Category) buttonView.getTag()).checked = isChecked;
					}
				});
				row.setTag(holder);
			}
			else {
				holder = (ViewHolder) row.getTag();
			}
			if (gameListener != null) {
				Category cat = gameListener.getAllCategories().get(position);
				// The tag is set before setChecked, so the change event fired by setChecked
				// updates the newly bound category rather than the row's previous one.
				holder.name.setTag(cat);
				holder.name.setText(cat.name);
				holder.name.setChecked(cat.checked);
			}
			return row;
		}
	}

	/**
	 * Returns null when there is no activity or content resolver, and an empty list when the query
	 * returns no cursor.
	 */
	private static class CategoriesLoader extends
			AsyncProgressTask<Void, List<Category>> {
		public CategoriesLoader(Activity activity, AsyncTaskListener lsnr) {
			super(GameStartCategoriesFragment.TASK_CATEGORIES, activity, lsnr,
					activity.getString(R.string.progress_loading), false);
		}

		@Override
		protected List<Category> doInBackground(Void... params) {
			List<Category> list = null;
			if (activity != null && activity.getContentResolver() != null) {
				Cursor c = activity.getContentResolver().query(
						CategoriesEnabledNotEmptyView.VIEW.getContentLookup(), null,
						null, null, "_id");
				List<Category> items = new ArrayList<Category>();
				if (c != null) {
					try {
						while (c.moveToNext()) {
							items.add(Category.createFromCursor(c));
						}
					}
					finally {
						// The cursor is closed even if createFromCursor throws partway through.
						c.close();
					}
				}
				list = items;
			}
			return list;
		}

	}

}
