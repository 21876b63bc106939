/*
 * Binds cursor rows into list items that show a separator above the first row of each section,
 * with subclasses deciding how to fill a holder and when a row starts a new section. newView
 * inflates the layout and tags the view with a holder. bindView fills the holder's buffers,
 * decides whether the separator is shown, and only then sets the content. Each position's decision
 * is computed once and cached in mCellStates. That array is rebuilt whenever the cursor is
 * swapped, so cached results never outlive the rows they came from.
 */
package com.telnonia.app.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SectionedCursorAdapter extends SimpleCursorAdapter {
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;
    /**
     * One entry per cursor row, where 0 (STATE_UNKNOWN) means not yet decided; null while there is
     * no cursor.
     */
    private int[] mCellStates;
    private int itemLayout;

    public SectionedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        mCellStates = (c == null) ? null : new int[c.getCount()];
        itemLayout = layout;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);

        // A fresh array sized to the new cursor discards decisions that belong to the old rows.
        mCellStates = (cursor == null) ? null : new int[cursor.getCount()];

        return oldCursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ListItemViewHolder holder = (ListItemViewHolder) view.getTag();
        int position = cursor.getPosition();
        // This must run before needsSeparation, because a subclass may compare the previous row
        // against values just copied into the holder.
        setHolderBuffers(holder, cursor);
        boolean needSeparator;
        switch (mCellStates[position]) {
            case STATE_SECTIONED_CELL:
                needSeparator = true;
                break;

            case STATE_REGULAR_CELL:
                needSeparator = false;
                break;

            default:
                // The first row always opens a section, since it has no previous row to compare
                // with.
                if (position == 0) {
                    needSeparator = true;
                } else {
                    needSeparator = needsSeparation(cursor, position, holder);
                }

                // Caches the result so rebinding the same position while scrolling takes the cheap
                // case above instead of moving the cursor again.
                mCellStates[position] = needSeparator ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
                break;
        }

        if (needSeparator) {
            setHolderSeparator(holder, cursor);
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        setHolderContent(holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        v.setTag(createHolder(v));
        return v;
    }

    protected abstract ListItemViewHolder createHolder(View v);

    protected abstract boolean needsSeparation(Cursor cursor, int position, ListItemViewHolder holder);

    protected abstract void setHolderBuffers(ListItemViewHolder holder, Cursor cursor);

    protected abstract void setHolderContent(ListItemViewHolder holder);

    protected abstract void setHolderSeparator(ListItemViewHolder holder, Cursor cursor);
}
