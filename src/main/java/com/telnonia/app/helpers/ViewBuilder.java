/*
 * Builds form widgets that let the user pick ids from database rows. buildSingleList returns a
 * spinner backed by a LazyCursorAdapter, which loads rows through the fragment's loader and
 * preselects the given id; each selection replaces the contents of the caller's values collection.
 * buildMultiList returns a button that, on click, queries rows in the background once, caches them
 * in the holder as a MultiListView, and shows a multi-choice dialog whose OK button rewrites the
 * holder's values with the checked ids. Both report user changes through a
 * ListSelectionChangedListener, and both take labels from a string resource id column when it is
 * nonzero, otherwise from a text column.
 */
package com.telnonia.app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telnonia.app.async.AsyncProgressTask;
import com.telnonia.app.fragments.MMobileEditFragment;
import com.telnonia.app.listeners.ListSelectionChangedListener;

import java.util.Collection;

public class ViewBuilder {
    /**
     * The query must yield an "_id" column, because the adapter matches selectedId against it and
     * CursorAdapter reports it as the id passed to onItemSelected.
     */
    public static View buildSingleList(int loaderId,
            final ListSelectionChangedListener listener,
            MMobileEditFragment<?> fragment, CharSequence prompt, Uri query,
            final String resIdColumn, final String textColumn,
            long selectedId, final Collection<Long> values) {
        final Activity activity = fragment.getActivity();
        final MMobileSpinner spinner = new MMobileSpinner(activity);
        final Resources res = activity.getResources();
        spinner.setPrompt(prompt);

        // Only textColumn is mapped to text1; the binder below decides whether that view shows the
        // raw text or a resource string.
        int[] to = new int[] { android.R.id.text1 };
        String[] from = new String[] { textColumn };
        // Passing selectedId makes the adapter call setDefaultSelection on the row with that id
        // once its cursor arrives; an id found in no row leaves the spinner's own default
        // position.
        SimpleCursorAdapter adapter = new LazyCursorAdapter(loaderId, fragment,
                android.R.layout.simple_spinner_item, "_id", query.toString(), from, to,
                spinner, selectedId);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Columns other than textColumn return false, which leaves them to
                // SimpleCursorAdapter's default binding.
                boolean retVal = false;
                int tagColumnIndex = cursor.getColumnIndex(textColumn);
                if (columnIndex == tagColumnIndex) {
                    TextView textView = (TextView) view;
                    int tagResId = cursor.getInt(cursor.getColumnIndex(resIdColumn));

                    // A nonzero value in resIdColumn is looked up as a string resource; 0 falls
                    // back to the stored text, so a row with 0 and "Foo" shows "Foo".
                    if (tagResId != 0) {
                        String tag = res.getString(tagResId);
                        textView.setText(tag);
                    } else {
                        String tag = cursor.getString(cursor.getColumnIndex(textColumn));
                        textView.setText(tag);
                    }
                    retVal = true;
                }
                return retVal;
            }
        });
        // Set before the adapter is attached so the selection events raised while the spinner
        // fills are marked programmatic and skip the listener; only setSelection clears the flag
        // again.
        spinner.programmatic = true;
        spinner.setAdapter(adapter);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Values is cleared and refilled on every event, programmatic ones included, so it
                // holds just the current row id even when the listener is skipped.
                values.clear();
                values.add(id);
                
                if(!spinner.programmatic){
                    listener.onSelectionChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    /**
     * The resolver's cursor must provide resIdColumn, textColumn, idColumnName and a SELECTED_ID
     * column whose nonzero value marks a row as checked when the dialog first opens.
     */
    public static View buildMultiList(int loaderId,
            final ListSelectionChangedListener selectionListener,
            final Activity activity, String buttonText, CharSequence prompt,
            final String progressText, final String okButtonText,
            final String revertButtonText, final MultiViewHolder holder,
            final String resIdColumn, final String textColumn, final String idColumnName,
            final DbQueryResolver<Long> resolver, Long... queryParams) {
        Button view = new Button(activity);
        view.setText(buttonText);

        final Resources res = activity.getResources();
        
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncProgressTask<Long, Cursor>(loaderId, activity, null,
                        progressText, true) {

                    @Override
                    protected Cursor doInBackground(Long... params) {
                        // Once the holder has a view, no query runs and null is returned, so later
                        // clicks reopen the dialog with the last confirmed checked states instead
                        // of reloading rows.
                        return holder.getView() != null ? null
                                : resolver.query(this.activity, params);
                    }

                    @Override
                    protected void onFinished(Cursor result) {
                        if (result != null) {
                            int cnt = result.getCount();

                            // The arrays are sized from getCount, so index i always matches the
                            // cursor row being read.
                            MultiListView view = new MultiListView();
                            holder.setView(view);
                            view.labels = new String[cnt];
                            view.ids = new Long[cnt];
                            view.checked = new boolean[cnt];

                            int i = 0;
                            try {
                                // moveToNext from the starting position before the first row
                                // visits every row in turn; a three-row cursor fills indexes 0, 1
                                // and 2.
                                while (result.moveToNext()) {
                                    int tagResId = result.getInt(result
                                            .getColumnIndex(resIdColumn));

                                    if (tagResId != 0) {
                                        String tag = res.getString(tagResId);
                                        view.labels[i] = tag;
                                    } else {
                                        String tag = result
                                                .getString(result
                                                        .getColumnIndex(textColumn));
                                        view.labels[i] = tag;
                                    }
                                    
                                    view.ids[i] = result.getLong(result.getColumnIndex(idColumnName));
                                    
                                    view.checked[i++] = result.getLong(result
                                            .getColumnIndex("SELECTED_ID")) != 0;
                                }
                            } finally {
                                // Closing in finally releases the cursor even if a column read
                                // throws midway.
                                result.close();
                            }
                        }

                        if (this.activity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    this.activity);
                            builder.setTitle(prompt);
                            // Clicks edit this copy, so the negative button, which has no
                            // listener, leaves the cached checked states untouched.
                            final boolean[] checkedItems = holder.getView().checked
                                    .clone();
                            builder.setMultiChoiceItems(
                                    holder.getView().labels, checkedItems,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which, boolean isChecked) {
                                            checkedItems[which] = isChecked;
                                        }
                                    });
                            builder.setPositiveButton(okButtonText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            Collection<Long> values = holder.getValues();
                                            values.clear();
                                            
                                            MultiListView view = holder.getView();
                                            // The edited copy becomes the cached state and values
                                            // is rebuilt from it; checked {true, false, true} with
                                            // ids {4, 7, 9} gives values 4 and 9.
                                            view.checked = checkedItems;
                                            for (int i = 0; i < view.checked.length; i++) {
                                                if(view.checked[i]){
                                                    values.add(view.ids[i]);
                                                }
                                            }    
                                            
                                            // Fires on every OK press, even if no box changed.
                                            selectionListener.onSelectionChanged();
                                        }
                                    });
                            builder.setNegativeButton(revertButtonText, null);
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }.execute(queryParams);
            }
        });
        
        return view;
    }
}
