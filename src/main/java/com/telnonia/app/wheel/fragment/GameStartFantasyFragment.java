/*
 * Edits one player's fantasy text. playerIndex is a public field set by the code that creates the
 * fragment, and it is kept in saved state under "playerIndexFantasy". On first creation the edit
 * box is filled from that player's stored fantasy, and the title and label are built from the
 * player's name. Continue copies the text onto the player, saves it, and passes playerIndex back
 * through showGameStartFantasy.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Player;

public class GameStartFantasyFragment extends BaseFragment {

    private EditText fantasyEdit;
    
    private TextView fantasyLabel;
    
    public int playerIndex;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_start_fantasy_fragment, container, false);
        if (v != null) {
            fantasyEdit = (EditText) v.findViewById(R.id.fantasyEdit);
            v.findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveAndContinue();
                }
            });
            fantasyLabel = (TextView) v.findViewById(R.id.playerLabel);
        }
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        Activity a = getActivity();
        if (a != null && !isDetached() && gameListener != null) {
        	// After recreation the index comes from the bundle, and the edit box is not refilled
        	// from the player here.
        	if (savedInstanceState != null) {
        		playerIndex = savedInstanceState.getInt("playerIndexFantasy");
        	}
        	else {
        		if (playerIndex >= 0) {
        			Player player = gameListener.getPlayers().get(playerIndex);
        			if (player != null) {
        			    fantasyEdit.setText(player.fantasy);
        			}
        		}
        	}
            
        	// playerIndex must be a valid index at this point, because this lookup has no
        	// non-negative check.
        	String playeName = gameListener.getPlayers().get(playerIndex).name;
            a.setTitle(getString(R.string.game_start_fantasy_title, playeName));
            try {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } 
            catch(Exception e) {
                Log.e("Wheel", e.getMessage(), e);
            }
            fantasyLabel.setText(getString(R.string.start_fantasy_title, playeName));
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt("playerIndexFantasy", playerIndex);
    	super.onSaveInstanceState(outState);
    }

    private void saveAndContinue() {
        Editable fantasy = fantasyEdit.getText();
        if (gameListener != null) {
            Player player = gameListener.getPlayers().get(playerIndex);
            // A null text clears the player's fantasy to null instead of storing an empty string.
            if (fantasy == null) {
                player.fantasy = null;
            }
            else {
                player.fantasy = fantasy.toString();
            }
            Activity a = getActivity();
            if (a != null) {
            	// Saving and moving on happen only while the fragment is attached; otherwise only
            	// the in-memory player object is changed.
            	player.save(a);
            	gameListener.showGameStartFantasy(playerIndex);
            }
        }
    }
    
}
