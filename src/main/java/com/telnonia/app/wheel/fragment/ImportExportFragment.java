/*
 * Shows a checkable list of task rows. The button either saves the checked rows into the database
 * or writes them to a pipe-separated file in the public Downloads folder. In import mode the rows
 * come from parsing the file at importUri; in export mode data is supplied ready. Ticks in the
 * list are written back into each row's enabled flag, which both import and export read. Export
 * runs at once when write permission is already held; otherwise it runs after the permission
 * answer arrives.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.ImportExport;
import com.telnonia.app.wheel.model.Task;
import com.telnonia.app.wheel.util.permission.PermissionCancelListener;
import com.telnonia.app.wheel.util.permission.PermissionChecker;
import com.telnonia.app.wheel.util.permission.PermissionListener;
import com.telnonia.app.wheel.util.permission.PermissionRequestCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the tasks of an import file, or the tasks to export, all checked; the button imports or
 * exports the checked ones. One task a line:
 * internal_id|text|male|female|min_players|min_same_sex|min_opposite_sex|category name|enabled.
 * ImportExportActivity sets importMode, importUri and data before onActivityCreated.
 */
public class ImportExportFragment extends BaseListFragment implements View.OnClickListener {
	/**
	 * Name of the exported file in the Downloads folder.
	 */
	public static final String FILE_NAME = "wheel_tasks.tex";

	public boolean importMode;
	public Uri importUri;
	public List<ImportExport> data;

	/**
	 * Runs the export once the permission request answered through onRequestPermissionsResult is
	 * granted; a denial does nothing.
	 */
	private final PermissionListener permissionListener = new PermissionListener(PermissionRequestCode.EXPORT_TASKS) {
		@Override
		protected void onPermissionsGranted(int requestCode) {
			exportTasks();
		}

		@Override
		protected void onPermissionsDenied(int requestCode) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.import_export_fragment, container, false);
		Button button = (Button) v.findViewById(R.id.importExportButton);
		button.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// Returns early when the fragment is no longer attached.
		if (activity == null) {
			return;
		}
		((Button) getView().findViewById(R.id.importExportButton))
				.setText(importMode ? R.string.import_item : R.string.export_item);
		if (importMode && importUri != null) {
			// Parsing replaces any data set beforehand.
			data = readTasks(activity, importUri);
		}
		// With nothing to show, a toast appears and the whole activity closes.
		if (data == null || data.isEmpty()) {
			Toast.makeText(activity, importMode ? R.string.no_task_import : R.string.no_task_export,
					Toast.LENGTH_LONG).show();
			activity.finish();
			return;
		}
		setListAdapter(new ArrayAdapter<ImportExport>(activity,
				android.R.layout.simple_list_item_multiple_choice, data));
		ListView list = getListView();
		// Initial ticks come from each row's enabled flag; in import mode that flag is the file's
		// last field.
		for (int i = 0; i < data.size(); i++) {
			list.setItemChecked(i, data.get(i).enabled);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Keeps the model in step with the tick, so import and export see what the user left
		// checked.
		data.get(position).enabled = l.isItemChecked(position);
	}

	@Override
	public void onClick(View v) {
		// Import writes only to the app's own database, so it needs no permission check.
		if (importMode) {
			importTasks();
		} else if (PermissionChecker.checkAndRequestPermissions(this, PermissionRequestCode.EXPORT_TASKS,
				getString(R.string.export_permission_message), PermissionCancelListener.NO_LISTENER,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Runs only when the permission is already held; otherwise the request's answer
			// reaches permissionListener.
			exportTasks();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Forwards the result so the listener can match the request code and call exportTasks.
		permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private static List<ImportExport> readTasks(Activity activity, Uri uri) {
		List<ImportExport> list = new ArrayList<ImportExport>();
		BufferedReader in = null;
		try {
			InputStream is = activity.getContentResolver().openInputStream(uri);
			in = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Splits on a literal pipe. split drops trailing empty fields, so a line whose
				// last field is empty yields fewer than nine values and is skipped.
				String[] values = line.split("\\|");
				// Comments, blank lines and lines with fewer fields are skipped.
				if (line.startsWith("#") || values.length < 9) {
					continue;
				}
				Task task = new Task();
				// A bad number throws and ends the whole read; rows parsed before it are still
				// returned.
				task.internalId = Long.parseLong(values[0]);
				task.text = values[1];
				task.male = "1".equals(values[2]);
				task.female = "1".equals(values[3]);
				task.minPlayers = Integer.parseInt(values[4]);
				task.minSameSex = Integer.parseInt(values[5]);
				task.minOppositeSex = Integer.parseInt(values[6]);
				// For male, female and enabled, any value other than "1" counts as false.
				task.enabled = "1".equals(values[8]);
				ImportExport ie = new ImportExport();
				ie.task = task;
				// Only the category name is known here; importTasks resolves it to an id.
				ie.category = new Category();
				ie.category.name = values[7];
				list.add(ie);
			}
		} catch (Exception e) {
			// Shows the exception's message as a toast; parsing has stopped at the failing line.
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}

	/**
	 * A category is found by its name; a missing one is created with score 1 and penalty 1.
	 */
	private void importTasks() {
		Activity activity = getActivity();
		// Maps each category name to its id, so each name is looked up or created once per import.
		Map<String, Long> categoryIds = new HashMap<String, Long>();
		int count = 0;
		for (ImportExport ie : data) {
			if (!ie.enabled) {
				continue;
			}
			Long categoryId = categoryIds.get(ie.category.name);
			if (categoryId == null) {
				// Looks up the category by exact name; if several share it, the sort by _id picks
				// the smallest.
				Cursor c = activity.getContentResolver().query(CategoriesView.VIEW.getContentLookup(),
						new String[] { "_id" }, "name=?", new String[] { ie.category.name }, "_id");
				try {
					if (c.moveToFirst()) {
						categoryId = c.getLong(0);
					}
				} finally {
					c.close();
				}
				if (categoryId == null) {
					ie.category.score = 1;
					ie.category.penalty = 1;
					// After saving, the new category's id is read from the category object.
					ie.category.save(activity);
					categoryId = ie.category.id;
				}
				categoryIds.put(ie.category.name, categoryId);
			}
			ie.task.categoryId = categoryId;
			// Each checked task is saved with the category id resolved above and the internal id
			// from the file.
			ie.task.save(activity);
			count++;
		}
		// count holds the number of tasks saved, not the number of rows listed.
		Toast.makeText(activity, getString(R.string.import_done, count), Toast.LENGTH_LONG).show();
		activity.finish();
	}

	private void exportTasks() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(dir, FILE_NAME);
		Writer out = null;
		try {
			// The result of mkdirs is ignored; if the folder is really missing, opening the stream
			// fails with the IOException handled below.
			dir.mkdirs();
			out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			Map<Long, String> categoryNames = new HashMap<Long, String>();
			for (ImportExport ie : data) {
				if (!ie.enabled) {
					continue;
				}
				Task t = ie.task;
				// Caches names by category id, so each category is read once.
				String name = categoryNames.get(t.categoryId);
				if (name == null) {
					name = Category.getCategory(activity, t.categoryId).name;
					categoryNames.put(t.categoryId, name);
				}
				// Writes the same nine fields in the order readTasks expects, for example 12|Sing
				// a song|1|0|2|0|1|Dares|1.
				out.write(t.internalId + "|" + t.text + "|" + (t.male ? 1 : 0) + "|" + (t.female ? 1 : 0) + "|"
						+ t.minPlayers + "|" + t.minSameSex + "|" + t.minOppositeSex + "|" + name + "|"
						+ (t.enabled ? 1 : 0) + "\n");
			}
			// Closes explicitly and sets out to null, so a close failure reaches the catch and the
			// finally does not close again.
			out.close();
			out = null;
			Toast.makeText(activity, getString(R.string.export_done, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
			activity.finish();
		} catch (IOException e) {
			// On failure the activity stays open and shows the error message.
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
