/*
 * Shows the game's categories as a numbered legend, each row tinted with a fixed color, and asks
 * for confirmation before the game is ended. The public categories list is read in onStart to
 * build the list adapter, and it is carried across recreation through the saved-state bundle. Both
 * doOnBackPressed and isConfirmationNeeded open the same yes/no dialog. Only a yes answer reaches
 * the inherited game listener's doEndGame, and any exception it throws is logged rather than
 * passed on.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Category;

import java.io.Serializable;
import java.util.List;

public class GamePlayLegendFragment extends BaseListFragment {

    /**
     * Read by onStart to fill the list, saved under "categories" in onSaveInstanceState, and read
     * back in onActivityCreated when the fragment is recreated.
     */
    public List<Category> categories;

    /**
     * Twelve row backgrounds, chosen by list position: the row at position 0 gets the first color
     * and the row at position 3 gets the fourth.
     */
    private int[] colors = {
            Color.parseColor("#743304"), Color.parseColor("#f3eb1c"), Color.parseColor("#243d99"), Color.parseColor("#e9a2d7"),
            Color.parseColor("#19803b"), Color.parseColor("#b21111"), Color.parseColor("#e8daa1"), Color.parseColor("#f48d24"),
            Color.parseColor("#5fbae4"), Color.parseColor("#7b215b"), Color.parseColor("#bdd753"), Color.parseColor("#ff0000"),
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_play_legend_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is replaced only on recreation; on first creation, whatever was assigned to
        // categories beforehand is kept.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            List<Category> tmp = (List<Category>) savedInstanceState.getSerializable("categories");
            categories = tmp;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.legend_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast succeeds only when the list's runtime type implements Serializable; a null list
        // is stored as null.
        outState.putSerializable("categories", (Serializable) categories);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ListView lv = getListView();
        // A fresh adapter is built on every start, so the list assigned or restored before this
        // point is the one shown.
        lv.setAdapter(new CategoriesAdapter(categories));
    }

    class CategoriesAdapter extends ArrayAdapter<Category> {

        public CategoriesAdapter(List<Category> items) {
            // Rows are never built from this layout, because getView inflates game_play_legend_row
            // itself and does not call the superclass.
            super(getActivity(), R.layout.game_start_categories_row, items);
        }

        @Override
        public View getView(final int position, View _row, ViewGroup parent) {
            View v = _row;
            Activity activity = getActivity();
            if (activity == null) {
                v = null;
            } else {
                // A recycled row already carries its ViewHolder tag, so inflating and view lookups
                // happen only when no row is passed in.
                if (v == null) {
                    v = activity.getLayoutInflater().inflate(R.layout.game_play_legend_row, parent, false);
                    ViewHolder vh = new ViewHolder();
                    vh.position = (TextView) v.findViewById(R.id.position);
                    vh.name = (TextView) v.findViewById(R.id.name);
                    vh.row = (RelativeLayout) v.findViewById(R.id.rowLayout);
                    v.setTag(vh);
                }

                ViewHolder vh = (ViewHolder) v.getTag();
                Category cat = getItem(position);
                // Numbers are shown one-based, so position 0 displays "1".
                vh.position.setText(Integer.toString(position + 1));
                vh.name.setText(cat.name);
                vh.row.setBackgroundColor(colors[position]);
            }

            return v;
        }
    }

    class ViewHolder {
        TextView position;
        TextView name;
        RelativeLayout row;
    }

    /**
     * Returns true once the dialog has been shown. Returns false when there is no activity or when
     * building or showing the dialog throws. The game is not ended here; that happens later, and
     * only if the user picks yes.
     */
    public boolean doOnBackPressed() {
        boolean result = false;
        final Activity activity = getActivity();
        if (activity != null) {
            try {
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.stop_game_confirmation_title)
                        .setMessage(R.string.stop_game_confirmation_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (gameListener != null) {
                                        gameListener.doEndGame();
                                    }
                                } catch (Exception e) {
                                    Log.e("Wheel", e.getMessage(), e);
                                }
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog and leaves the game running.
                        dialog.cancel();
                    }
                }).show();

                result = true;
            } catch (Exception ex) {
            }
        }

        return result;
    }

    @Override
    public boolean isConfirmationNeeded() {
        // Always reports that confirmation is needed, whether or not the dialog could be shown.
        doOnBackPressed();
        return true;
    }
}
