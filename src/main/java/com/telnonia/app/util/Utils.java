package com.telnonia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Utils {

    private static final String UUID_KEY = "uuid";

    /**
     * One random UUID per install, created on the first call and kept in the default preferences.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }
}
