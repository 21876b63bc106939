/*
 * Fragment contract adding a single-or-dual pane query to the extended listener.
 */
package com.telnonia.app.fragments;

import com.telnonia.app.async.AsyncFragementListener;

public interface MMobileFragment extends AsyncFragementListener {
	public boolean isDual();
}
