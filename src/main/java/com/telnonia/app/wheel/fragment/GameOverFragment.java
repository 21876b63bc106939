/*
 * Shows the end-of-game screen: the winner, a goal line chosen by the goalMode preference, and
 * buttons to open the score or return to the main screen. The caller sets winner and losers before
 * the fragment is shown. onSaveInstanceState stores both, and onActivityCreated restores them when
 * the fragment is recreated. Navigation goes through the GameListener inherited from BaseFragment,
 * and back also returns to the main screen.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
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

import java.io.Serializable;
import java.util.List;

public class GameOverFragment extends BaseFragment {
    /**
     * Public fields filled by whoever creates the fragment. winner must be set, and losers must
     * hold at least one player when goal mode is 2.
     */
    public Player winner;
    public List<Player> losers;

    private TextView winnerText;
    private TextView goalLabel;
    private TextView goalText;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup root, Bundle bndl) {
        View view = inf.inflate(R.layout.game_over_fragment, root, false);

        if (view != null) {
            winnerText = (TextView) view.findViewById(R.id.winnerText);
            goalLabel = (TextView) view.findViewById(R.id.goalLabel);
            goalText = (TextView) view.findViewById(R.id.goalText);

            View b = view.findViewById(R.id.scoreButton);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View btn) {
                    if (gameListener != null) {
                        gameListener.showScore();
                    }
                }
            });

            b = view.findViewById(R.id.homeButton);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View btn) {
                    if (gameListener != null) {
                        gameListener.showMain(true);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            // Restores the fields only when they are still empty, so values already set take
            // priority over the saved state.
            if (savedInstanceState != null && winner == null) {
                winner = (Player) savedInstanceState.getSerializable("winnerGameOver");
                losers = (List<Player>) savedInstanceState.getSerializable("losersGameOver");
            }

            winnerText.setText(getString(R.string.game_over_winner, winner.name));
            activity.setTitle(R.string.game_over);

            // Set the goal of the game based on what the goal was defined
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            if (pref != null) {
                // Mode 0 shows the winner's fantasy, 1 an award text, and 2 the losers with the
                // shared goal text. A missing preference means 0, and any other value only logs an
                // error, leaving the goal views as laid out.
                int goalMode = pref.getInt("goalMode", 0);

                switch (goalMode) {
                default:
                    Log.e("Wheel", String.format("Unexpected goal mode: %d", goalMode));
                    break;

                case 0:
                    goalLabel.setText(getString(R.string.game_over_fantasy, winner.name));
                    goalText.setText(winner.fantasy);
                    break;

                case 1:
                    goalLabel.setText(getString(R.string.game_over_award, winner.name));
                    // Falls back to an empty string when no goalText has been saved.
                    goalText.setText(pref.getString("goalText", ""));
                    break;

                case 2:
                    if (losers.size() == 1) {
                        goalLabel.setText(getString(R.string.game_over_loser, losers.get(0).name));
                    } else {
                        // Joins the names with commas and puts the translated "and" before the
                        // last one. For example, three losers A, B and C become "A, B and C", and
                        // two become "A and B".
                        StringBuilder names = new StringBuilder(losers.get(0).name);

                        int cnt = losers.size();
                        for (int i = 1; i < cnt; i++) {
                            if (i == cnt - 1) {
                                names.append(String.format(" %s ", getString(R.string.and)));
                            } else {
                                names.append(", ");
                            }
                            names.append(losers.get(i).name);
                        }
                        goalLabel.setText(getString(R.string.game_over_losers, names.toString()));
                    }

                    goalText.setText(pref.getString("goalText", ""));
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putSerializable("winnerGameOver", winner);
        // The list is cast to Serializable, so the caller must supply a serializable List
        // implementation.
        state.putSerializable("losersGameOver", (Serializable) losers);

        super.onSaveInstanceState(state);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true even when no listener is attached, so back is reported as handled either
        // way.
        if (gameListener != null) {
            gameListener.showMain(true);
        }

        return true;
    }
}
