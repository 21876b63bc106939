/*
 * Holds a row's views plus reusable buffers for its text, separator text and group id.
 */
package com.telnonia.app.widget;

import android.database.CharArrayBuffer;
import android.widget.TextView;

public class SimpleListItemViewHolder extends ListItemViewHolder {
    public TextView textView;
    public long groupId;
    public CharArrayBuffer textBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer separatorBuffer = new CharArrayBuffer(128);
}
