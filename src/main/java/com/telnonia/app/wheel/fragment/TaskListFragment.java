/*
 * Lists tasks, optionally narrowed to one category chosen in a spinner, and offers import and
 * export from the options menu. The category spinner is fed by its own cursor loader. The task
 * list's loader is handled by the base class and is rebuilt through createDataLoader whenever the
 * category changes. Export loads every Task shown in the list on a background thread and hands
 * them to ImportExportActivity. Import lets the user pick a document and passes its URI to the
 * same activity. New tasks open in TaskEditFragment preset to the category currently selected.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.telnonia.app.db.QueryHelper;
import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.wheel.ImportExportActivity;
import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesWithAllView;
import com.telnonia.app.wheel.db.view.TasksView;
import com.telnonia.app.wheel.model.ImportExport;
import com.telnonia.app.wheel.model.Task;

import java.util.ArrayList;

public class TaskListFragment extends BaseCursorListFragment<Task> implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final int CHOOSE_FILE_REQUEST_CODE = 2198;
	private static final int LOADER_CATEGORIES = 4471;
	
	private SimpleCursorAdapter adapter;
	private Spinner categoriesSpinner;
	private View categoryLayout;
	private long selectedCategoryId = 0;
	/**
	 * False until the spinner's first selection event. That event only records the category, and
	 * each later event restarts the list loader with the new filter.
	 */
	private boolean listLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (null != v) {
			categoriesSpinner = (Spinner) v.findViewById(R.id.categoriesSpinner);
			categoryLayout = v.findViewById(R.id.categoryLayout);
		}
		return v;
	}
	
	@Override
	public Loader<Cursor> createDataLoader(String filter, long[] filterIds) {
		
		String extraWhere = null;
		// Only a positive category id adds a condition on category_id. Zero, the start value,
		// leaves the list unfiltered.
		if (selectedCategoryId > 0) {
			extraWhere = " AND category_id=" + selectedCategoryId;
		}
		
		// Each row shows at most the first 200 characters of the task text, aliased to name so the
		// list adapter's "name" column binds it.
		return QueryHelper.filterByParialName(getActivity(), TasksView.VIEW,
				new String[] { "_id", "SUBSTR(text, 1, 200) name" }, 
				null,  
				filter,
				null,
				"_id", 
				filterIds, 	// Ids to exclude from the query
				extraWhere);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.imp_exp, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.itemImport:
			importData();
			break;
		case R.id.itemExport:
			exportData();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		
		Activity act = getActivity();
		if (null != act && !isDetached()) {
			act.setTitle(R.string.task_list_title);
			
			adapter = new SimpleCursorAdapter(act, android.R.layout.simple_spinner_item, null, 
					new String[] { "name" }, new int[] { android.R.id.text1 }, 
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categoriesSpinner.setAdapter(adapter);
			categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					selectedCategoryId = id;
					if (listLoaded) {
						executeLoader(true);
					}
					
					listLoaded = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
			
			LoaderManager loaderManager = getLoaderManager();
			loaderManager.initLoader(LOADER_CATEGORIES, null, this);
			
			// The import/export notice is shown once. The preference flag is written right after
			// the dialog is shown, so later launches skip it.
			boolean notifiedIE = PreferenceManager.getDefaultSharedPreferences(act).getBoolean(
				"notify_imp_exp", 
				false);
			if (!notifiedIE) {
				notifyIEFeature();
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
				editor.putBoolean("notify_imp_exp", true);
				editor.apply();
			}
		}
	}
	
	private void notifyIEFeature() {
		new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.import_export_feature_title)
			.setMessage(R.string.import_export_feature_message)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	@Override
	public Task getModel(Cursor data) {
		return Task.createFromCursor(data);
	}

	@Override
	public MMobileEditFragment<Task> createNewFragment() {
		TaskEditFragment fragment = new TaskEditFragment();
		// The new task starts in the category the list is filtered to. A value of zero lets
		// TaskEditFragment take the category from the model instead.
		fragment.selectedCategoryId = selectedCategoryId;
		return fragment;
	}

	@Override
	public Task getDataById(long id) {
		return Task.getTask(getActivity(), id);
	}

	@Override
	protected int getContentView() {
		return R.layout.task_list_fragment;
	}

	@Override
	public CursorAdapter createAdapter() {
		return new SimpleCursorAdapter(getActivity(), R.layout.list_item, null, 
			new String[] { "name" },
			new int[] { R.id.text1 }, 
		    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		
		Loader<Cursor> retValue = null;
		
		switch(loaderId) {
		case LOADER_CATEGORIES:
			
			retValue = new CursorLoader(getActivity(), CategoriesWithAllView.VIEW.getContentLookup(),
				null, 
				null, // Selection string
				null, // Selection args
				null  // Sort
			);
			
			break;
		default:
			// Any other loader id, such as the list's own loader, is handled by the base class.
			retValue = super.onCreateLoader(loaderId, bundle);
			break;
		}
		
		return retValue;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		switch (loader.getId()) {
		case LOADER_CATEGORIES:
			adapter.swapCursor(data);
			if (null != data) {
				// The category row is made visible only once a non-null cursor has arrived.
				categoryLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			super.onLoadFinished(loader, data);
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_CATEGORIES:
			adapter.swapCursor(null);
			break;
		default:
			super.onLoaderReset(loader);
			break;
		}
	}

	private void importData() {

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		intent.setType("application/x-tex");
		

		startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
	}

	private void exportData() {
		new AsyncTask<Void, Void, ArrayList<ImportExport>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(getString(R.string.progress_loading));
			};
			
			@Override
			protected ArrayList<ImportExport> doInBackground(Void... param) {
				// Returns null when the list is empty so onPostExecute can tell the user there is
				// nothing to export. The ids come from the list adapter, so only the rows
				// currently shown, under any active filter, are exported.
				ArrayList<ImportExport> data = null;
				ListAdapter adapter = getListAdapter();
				Activity context = getActivity();

				int cnt = adapter.getCount();
				if (cnt > 0) {
					// Export the data found.
					data = new ArrayList<ImportExport>(cnt);
					long id;
					ImportExport ie;
					for (int i = 0; i < cnt; i++) {
						id = adapter.getItemId(i);
						ie = new ImportExport();
						ie.task = Task.getTask(context, id);
						data.add(ie);
					}
				}
				
				return data;
			};
			
			@Override
			protected void onPostExecute(ArrayList<ImportExport> data) {
				
				if (null != data) {
					
					Intent intent = new Intent(getActivity(), ImportExportActivity.class);
					intent.putExtra("import", false);
					intent.putExtra("data", data);
					// The progress dialog is closed in both branches, before leaving the screen or
					// showing the toast.
					hideProgressDialog();
					startActivity(intent);
				} else {
					hideProgressDialog();
					// No data
					Toast.makeText(getActivity(), R.string.no_task_export, 
							Toast.LENGTH_LONG).show();
				}
			};
		}.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A result for another request code goes to the base class. So does a cancelled file pick,
		// because the else branch also catches this request code with any result other than OK.
		if (CHOOSE_FILE_REQUEST_CODE == requestCode &&
				Activity.RESULT_OK == resultCode) {
			// A null result intent starts nothing.
			if (null != data) {
				Uri uri = data.getData();
				Intent intent = new Intent(getActivity(), ImportExportActivity.class);
				intent.putExtra("import", true);
				intent.setData(uri);
				startActivity(intent);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
