/*
 * Shows a score table: the goal score read from the default shared preferences, then one row per
 * player with score, tasks and rejected counts, ordered from highest to lowest score. Views are
 * looked up in onCreateView and filled in onActivityCreated, which runs after it, so both fields
 * are set by the time they are written. The back-press and confirmation methods open the same
 * yes/no stop-game dialog as the legend screen. They end the game through the inherited listener
 * only when yes is chosen.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GamePlayScoreFragment extends BaseFragment {

    /**
     * Set in onCreateView and written in onActivityCreated.
     */
    private TextView winningScoreTextView;

    private ViewGroup tablePanel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_play_score_fragment, container, false);
        if (v != null) {
            winningScoreTextView = (TextView) v.findViewById(R.id.winningScoreLabel);
            tablePanel = (ViewGroup) v.findViewById(R.id.tablePanel);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.score_title);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            if (pref != null) {
                // When no goalScore is stored, the label is formatted with 0.
                winningScoreTextView.setText(getString(R.string.scoreWinningScore, pref.getInt("goalScore", 0)));
            }

            if (gameListener != null) {
                List<Player> players = gameListener.getPlayers();
                if (players != null) {
                    // Sorting a copy leaves the list returned by getPlayers in its own order.
                    List<Player> scorePlayers = new ArrayList<Player>();
                    scorePlayers.addAll(players);
                    Collections.sort(scorePlayers, new Comparator<Player>() {
                        public int compare(Player object1, Player object2) {
                            // Gives descending order: for scores 5 and 12 this returns 7, so the
                            // player with 12 comes first. Collections.sort is stable, so tied
                            // players keep their listed order.
                            return object2.score - object1.score;
                        }
                    });

                    for (Player player : scorePlayers) {
                        // Inflating with a root attaches the row to tablePanel and returns the
                        // panel itself, so the new row is fetched as the panel's last child.
                        getActivity().getLayoutInflater().inflate(R.layout.game_play_score_fragment_row, tablePanel);
                        ViewGroup itemPanel = (ViewGroup) tablePanel.getChildAt(tablePanel.getChildCount() - 1);
                        ((TextView) itemPanel.findViewById(R.id.playerText)).setText(player.name);
                        ((TextView) itemPanel.findViewById(R.id.scoreText)).setText(Integer.toString(player.score));
                        ((TextView) itemPanel.findViewById(R.id.tasksText)).setText(Integer.toString(player.tasks));
                        ((TextView) itemPanel.findViewById(R.id.rejectedText)).setText(Integer.toString(player.rejected));
                    }
                }
            }
        }
    }

    /**
     * Shows the stop-game dialog and returns true, or returns false if there is no activity or
     * showing the dialog throws. doEndGame runs later, and only on yes.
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
                                    // A failure while ending the game is logged, and the click
                                    // handler returns normally.
                                    Log.e("Wheel", e.getMessage(), e);
                                }
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
        // Returns true even when the dialog could not be shown.
        doOnBackPressed();
        return true;
    }
}
