/*
 * Lets the player set the goal before a game starts: a target score, a goal mode and an optional
 * goal text. onCreateView binds the widgets and the continue button, and onActivityCreated then
 * fills them from default SharedPreferences under the keys goalScore, goalMode and goalText.
 * Checking a mode runs onCheckedChanged, which shows or hides the goal text field. saveAndContinue
 * writes all three values back under the same keys and then tells gameListener which screen comes
 * next.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnonia.app.wheel.R;

/**
 * Listens to its own mode RadioGroup so the label and text field change as soon as the mode
 * changes.
 */
public class GameStartGoalFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    
    private EditText scoreEdit;
    
    private RadioButton fantasyRadio;
    private RadioButton awardRadio;
    private RadioButton punishmentRadio;
    
    private TextView goalLabel;
    private EditText goalEdit;
    
    public GameStartGoalFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_start_goal_fragment, container, false);
        if (v != null) {
            scoreEdit = (EditText)v.findViewById(R.id.goalScoreEdit);
            fantasyRadio = (RadioButton)v.findViewById(R.id.fantasyRadio);
            // The fantasy choice is hidden from the user. A stored goalMode of 0 still checks it
            // in onActivityCreated, and saveAndContinue still reports mode 0 while it stays
            // checked.
            fantasyRadio.setVisibility(View.GONE);
            awardRadio = (RadioButton)v.findViewById(R.id.awardRadio);
            punishmentRadio = (RadioButton)v.findViewById(R.id.punishementRadio);
            RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.goalRadioGroup);
            // Registered before onActivityCreated restores the saved mode, so that restore also
            // runs onCheckedChanged and sets the label and field for the saved mode.
            radioGroup.setOnCheckedChangeListener(this);
            
            goalLabel = (TextView)v.findViewById(R.id.goalLabel);
            goalEdit = (EditText)v.findViewById(R.id.goalEdit);
            
            View continueButton = v.findViewById(R.id.continueButton);
            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveAndContinue();
                }
            });
        }       
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity a = getActivity();
        // The widgets are filled only while an activity is attached. The fields were bound in
        // onCreateView, which runs before this method.
        if (a != null && !isDetached()) {
            a.setTitle(R.string.game_start_goal_title);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
            // The default of 100 matches the value saveAndContinue stores when the score field is
            // blank.
            int goalScore = pref.getInt("goalScore", 100);
            scoreEdit.setText(String.valueOf(goalScore));
            goalEdit.setText(pref.getString("goalText", ""));
            // Goal modes: 0 - fantasy, 1 - award, 2 - punishment
            int goalMode = pref.getInt("goalMode", 1);
            switch (goalMode) {
            case 0:
                fantasyRadio.setChecked(true);
                break;
            case 1:
                awardRadio.setChecked(true);
                break;
            case 2:
                punishmentRadio.setChecked(true);
                break;
            default:
                // An unknown stored mode leaves every button unchecked, so the label and field
                // keep their layout state until the user picks a mode.
                Log.e("Wheel", String.format("Unexpected goal mode: %d", goalMode));                
            }            
            
            try {
                // Hides the soft keyboard on arrival so the score field does not open it. A
                // failure is only logged, so the screen still loads.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            catch (Exception ex) {
                Log.e("Wheel", ex.getMessage(), ex);
            }
        }
    }
    
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection rather than the checkedId argument. Award and
        // punishment show the field with their own label, while fantasy removes the field and
        // keeps the label's space.
        switch (group.getCheckedRadioButtonId()) {
        case R.id.fantasyRadio:
            goalLabel.setVisibility(View.INVISIBLE);
            goalEdit.setVisibility(View.GONE);
            break;
        case R.id.awardRadio:
            goalLabel.setVisibility(View.VISIBLE);
            goalLabel.setText(R.string.goalAwardLabel);
            goalEdit.setVisibility(View.VISIBLE);
            break;
        case R.id.punishementRadio:
            goalLabel.setVisibility(View.VISIBLE);
            goalLabel.setText(R.string.goalPunishmentLabel);
            goalEdit.setVisibility(View.VISIBLE);
            break;
        default:
            Log.e("Wheel", String.format("Unexpected radio button"));
        }
    }

    private void saveAndContinue() {
        Activity a = getActivity();
        if (a != null && !isDetached()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                
                String scoreTxt = null;
                CharSequence txt = scoreEdit.getText();
                if (txt != null) {
                    scoreTxt = txt.toString();
                }
                
                // A blank or whitespace-only score falls back to "100". For example, "  " becomes
                // 100.
                if (scoreTxt == null || "".equals(scoreTxt.trim())) {
                    scoreTxt = "100";
                }
                
                editor.putInt("goalScore", Integer.parseInt(scoreTxt));
                
                int goalMode;
                // Any state other than fantasy or award is saved as mode 2, including the case
                // where no button is checked.
                if (fantasyRadio.isChecked()) {
                    goalMode = 0;
                }
                else if (awardRadio.isChecked()) {
                    goalMode = 1;
                }
                else {
                    goalMode = 2;
                }
                editor.putInt("goalMode", goalMode);
                
                txt = goalEdit.getText();
                String goalText = txt != null ? txt.toString() : "";
                editor.putString("goalText", goalText);
                
                // commit writes synchronously, so the next screen reads the new values when it
                // loads the preferences.
                editor.commit();
                if (gameListener != null) {
                    // Mode 0 goes to the fantasy screen with an argument of -1, and every other
                    // mode goes to category selection.
                    if (goalMode == 0) {
                        gameListener.showGameStartFantasy(-1);
                    }
                    else {
                        gameListener.showGameStartCategories();
                    }
                }
            }
        }
    }
}
