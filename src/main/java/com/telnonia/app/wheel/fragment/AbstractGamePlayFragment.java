/*
 * Base for fragments shown during play: pressing back opens a yes/no dialog instead of leaving at
 * once. Yes asks the activity, through the game listener inherited from BaseFragment, to end the
 * game, and No only cancels the dialog so play continues.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.telnonia.app.wheel.R;

public abstract class AbstractGamePlayFragment extends BaseFragment {
    /**
     * True when the running device's API level is Honeycomb or later; it is computed once when the
     * class loads.
     */
    protected static final boolean HONEYCOMB = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        final Activity activity = getActivity();
        if (activity != null) {
            try {
                // Set before the dialog is built, so a successful show reports the back press as
                // consumed. Any exception while building or showing resets it to false, and the
                // default back handling runs.
                handled = true;
                new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.stop_game_confirmation_title)
                    .setMessage(R.string.stop_game_confirmation_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The listener is null once the fragment is detached; ending the
                                // game is then skipped.
                                if (AbstractGamePlayFragment.this.gameListener != null) {
                                    AbstractGamePlayFragment.this.gameListener.doEndGame();
                                }
                            } catch (Exception e) {
                                Log.e("Wheel", e.getMessage(), e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
            } catch (Exception e) {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Shows the same stop-game dialog as the back key and returns true whatever the user picks,
     * since the answer only arrives later through the buttons.
     */
    public boolean isConfirmationNeeded() {
        // Asks the user for confirmation before leaving the game
        onBackPressed();

        return true;
    }
}
