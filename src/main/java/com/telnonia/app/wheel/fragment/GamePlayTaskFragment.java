/*
 * Shows one task for one player and records the outcome. The done button adds the category score
 * and counts a task; the chicken button subtracts the penalty and counts a refusal. Either button
 * then saves the player and passes it to the game listener's closeTask. A chronometer can be
 * started and paused. On its first start, the task text is scanned for a minute or second amount,
 * and an alarm plays once after that time. Player, category, task and the timer state survive
 * recreation through the bundle. onPause stops the timer, wake lock and sound, and onResume
 * restores the timer and wake lock.
 */
package com.telnonia.app.wheel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.TextView;

import com.telnonia.app.wheel.R;
import com.telnonia.app.wheel.model.Category;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.model.Task;

import java.io.Serializable;

public class GamePlayTaskFragment extends AbstractGamePlayFragment implements View.OnClickListener {

    public Player player;
    public Category category;
    public Task task;

    /**
     * Timer and alarm state, saved under "dataTask" and created empty in onActivityCreated when
     * nothing was restored.
     */
    private Data data;

    /**
     * Held only when isDual is false, from onResume until the next onPause.
     */
    private PowerManager.WakeLock wakeLock;
    private Animation animTask;
    private Animation animChicken;
    private Animation animDone;

    private Chronometer timer;
    private View buttonsLayout;
    private TextView taskText;
    private TextView categoryText;
    private TextView chickenButton;
    private TextView doneButton;

    /**
     * Non-null from the alarm's start until onPause releases it; playSound does nothing while it
     * is set.
     */
    private MediaPlayer mp;

    /**
     * timerBase is the elapsedRealtime at which the elapsed time would be zero, and timerValue is
     * the elapsed milliseconds at the last pause. seconds is null before parsing, 0 when no time
     * was found, and otherwise the alarm threshold.
     */
    private static class Data implements Serializable {
        private static final long serialVersionUID = 1975278999583593465L;

        public boolean timerRunning;
        public long timerBase;
        public long timerValue;
        public Integer seconds;
        public boolean soundPlayed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game_play_task, menu);
        if (!HONEYCOMB) {
            onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_play_task_fragment, container, false);
        if (view != null) {
            timer = (Chronometer) view.findViewById(R.id.timer);

            view.findViewById(R.id.timerButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (timer != null && data != null) {
                        // Pausing stores the elapsed time so the next start can continue it. For
                        // example, paused at 30000 ms and restarted when elapsedRealtime is
                        // 100000, the base becomes 70000 and the display resumes at 0:30.
                        if (data.timerRunning) {
                            timer.stop();
                            data.timerValue = SystemClock.elapsedRealtime() - timer.getBase();
                            data.timerRunning = false;
                        } else {
                            data.timerRunning = true;
                            data.timerBase = SystemClock.elapsedRealtime() - data.timerValue;
                            timer.setBase(data.timerBase);
                            timer.start();
                            // The text is parsed only once: after parsing, seconds is non-null,
                            // and after the alarm has played, soundPlayed blocks any new parse.
                            if (data.seconds == null && !data.soundPlayed) {
                                parseTaskForTime();
                            }
                        }
                    }
                }
            });

            // Plays the alarm once the time found in the task text has elapsed
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    // A seconds value of 0 means no time was found. Clearing seconds and setting
                    // soundPlayed makes the alarm fire only once.
                    if (data.seconds != null &&
                            !data.seconds.equals(0) &&
                            !data.soundPlayed &&
                            SystemClock.elapsedRealtime() - timer.getBase() >= data.seconds * 1000) {
                        data.seconds = null;
                        data.soundPlayed = true;
                        playSound();
                    }
                }
            });

            buttonsLayout = view.findViewById(R.id.buttonsLayout);

            categoryText = (TextView) view.findViewById(R.id.categoryText);
            taskText = (TextView) view.findViewById(R.id.taskText);
            chickenButton = (TextView) view.findViewById(R.id.chickenButton);
            doneButton = (TextView) view.findViewById(R.id.doneButton);
        }

        return view;
    }

    void playSound() {
        Activity activity = getActivity();
        if (activity != null && mp == null) {
            mp = MediaPlayer.create(activity, R.raw.timer);
            // MediaPlayer.create returns null when the player cannot be made, so no sound plays in
            // that case.
            if (mp != null) {
                mp.start();
            }
        }
    }

    void parseTaskForTime() {
        if (task != null && task.text != null) {
            try {
                // The number must sit just before the unit with one character between them, and
                // have at most three digits, because the space is searched from four characters
                // before the unit. For example, with the minute string found at index 15 of "hold
                // it for 10 minutes", the space is at 11, substring(12, 14) is "10", and seconds
                // becomes 600.
                String txt = task.text.toLowerCase();
                int unitIndex = txt.indexOf(getString(R.string.minute));
                // The minute check comes first, and a match returns at once, so the seconds unit
                // is only looked for when no minute amount was read.
                if (unitIndex > 2) {
                    int spaceIndex = txt.indexOf(" ", unitIndex - 4);
                    if (spaceIndex >= 0 && spaceIndex < unitIndex) {
                        data.seconds = Integer.parseInt(txt.substring(spaceIndex + 1, unitIndex - 1)) * 60;
                        return;
                    }
                }

                unitIndex = txt.indexOf(getString(R.string.seconds));
                if (unitIndex > 2) {
                    int spaceIndex = txt.indexOf(" ", unitIndex - 4);
                    if (spaceIndex >= 0 && spaceIndex < unitIndex) {
                        data.seconds = Integer.parseInt(txt.substring(spaceIndex + 1, unitIndex - 1));
                        return;
                    }
                }
                // Marks that no time was found, so the tick listener never plays the alarm and the
                // text is not parsed again.
                data.seconds = 0;
            } catch (Exception e) {
                // For example, letters between the space and the unit make parseInt throw; the
                // error is logged and seconds stays null.
                if (e.getMessage() != null && !"".equals(e.getMessage())) {
                    Log.e("GameTask", e.getMessage());
                } else {
                    Log.e("GameTask", "Parse failed: " + e.getClass().getCanonicalName());
                }
            }
            // Reached only when no time was found or parsing threw, so the tick listener is
            // dropped; after a successful parse it stays.
            if (timer != null) {
                timer.setOnChronometerTickListener(null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            player = (Player) savedInstanceState.getSerializable("player");
            category = (Category) savedInstanceState.getSerializable("category");
            task = (Task) savedInstanceState.getSerializable("task");
            data = (Data) savedInstanceState.getSerializable("dataTask");
        }

        if (data == null) {
            data = new Data();
        }

        Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            // player is dereferenced here, so it must be assigned before this callback.
            activity.setTitle(player.name);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            animTask = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            animTask.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animChicken.reset();
                    animDone.reset();
                    chickenButton.startAnimation(animChicken);
                    doneButton.startAnimation(animDone);
                    Activity activity = getActivity();
                    if (activity != null && buttonsLayout != null) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            animChicken = AnimationUtils.loadAnimation(activity, R.anim.slide_left);
            animDone = AnimationUtils.loadAnimation(activity, R.anim.slide_right);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("player", player);
        outState.putSerializable("category", category);
        outState.putSerializable("task", task);
        outState.putSerializable("dataTask", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Depends on the views from onCreateView and animTask from onActivityCreated, and replays
        // the fade-in on every start.
        categoryText.setText(category.name);
        taskText.setText(task.displayText);
        animTask.reset();
        taskText.startAnimation(animTask);
        chickenButton.setText(getString(R.string.chicken_button, category.penalty));
        doneButton.setText(getString(R.string.done_button, category.score));
        chickenButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            switch (v.getId()) {
                case R.id.chickenButton: {
                    // Refusing subtracts the category penalty: a score of 10 with penalty 3
                    // becomes 7.
                    player.score -= category.penalty;
                    player.rejected++;
                    player.save(activity);
                    if (gameListener != null) {
                        gameListener.closeTask(player);
                    }
                    break;
                }
                case R.id.doneButton: {
                    // Finishing adds the category score: a score of 10 with score 5 becomes 15.
                    player.score += category.score;
                    player.tasks++;
                    player.save(activity);
                    if (gameListener != null) {
                        gameListener.closeTask(player);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The item is reported as handled at once; spinAgain runs only if yes is chosen, and no
        // simply dismisses the dialog.
        if (R.id.spinAgainItem == item.getItemId()) {
            result = true;
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.spin_again_title)
                    .setMessage(R.string.spin_again_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (gameListener != null) {
                                gameListener.spinAgain();
                            }
                        }
                    }).setNegativeButton(R.string.no, null)
                    .show();
        }

        return result;
    }

    @Override
    public void onPause() {
        if (wakeLock != null && !isDual()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                Log.w("GameActivity", e.getMessage());
            }
            wakeLock = null;
        }

        // Only the display stops; timerRunning and timerBase are kept so that onResume restarts
        // the chronometer from the same base.
        if (data.timerRunning) {
            timer.stop();
        }

        if (mp != null) {
            try {
                mp.stop();
                mp.release();
            } catch (Exception e) {
                Log.w("GameTask", e.getMessage());
            }
            // Clearing mp lets playSound create a new player later, though soundPlayed stays true
            // after the alarm has played.
            mp = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity != null && !isDual()) {
            // Keeps the screen on, dimmed, while the task is shown; released in onPause.
            wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "Wheel");
            wakeLock.acquire();
        }

        // A recreated chronometer counts from the saved base, so the elapsed time goes on.
        if (data.timerRunning) {
            timer.setBase(data.timerBase);
            timer.start();
        }
    }
}
