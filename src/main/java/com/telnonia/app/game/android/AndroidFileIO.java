/*
 * Opens one of the app's raw resources through the activity's resources and returns the stream,
 * which the caller must read and close.
 */
package com.telnonia.app.game.android;

import android.app.Activity;

import com.telnonia.app.game.FileIO;

import java.io.InputStream;

/**
 * Reads the app's own resources.
 */
public class AndroidFileIO implements FileIO {
    private final Activity context;

    public AndroidFileIO(Activity context) {
        this.context = context;
    }

    @Override
    public InputStream readResource(int resourceId) {
        return context.getResources().openRawResource(resourceId);
    }
}
