package com.telnonia.app.wheel;

import android.app.Activity;

import com.telnonia.app.MMobileApplication;

/**
 * The application of the game; it knows the activity in front, which the ad network needs.
 */
public class WheelApplication extends MMobileApplication {
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
