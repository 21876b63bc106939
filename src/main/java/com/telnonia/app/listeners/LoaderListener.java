/*
 * Callbacks for creating a cursor loader by id and args, receiving its cursor, and handling its
 * cancellation.
 */
package com.telnonia.app.listeners;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

public interface LoaderListener {
    public void onLoaderFinished(Loader<Cursor> loader, Cursor data);
    public void onLoaderCanceled(Loader<Cursor> loader);
    public Loader<Cursor> onLoaderCreated(int id, Bundle args);
}
