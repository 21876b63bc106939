/*
 * Sections a single-text list by a group column, so a row gets a separator when its group id
 * differs from the previous row's. Holders reuse char buffers filled from the separator and
 * content columns. The group id read in setHolderBuffers is what needsSeparation compares against
 * the previous row.
 */
package com.telnonia.app.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telnonia.app.R;

public class SimpleSectionedCursorAdapter extends SectionedCursorAdapter {
    /**
     * A column index read with getLong, not a column name.
     */
    protected int groupColumnId;

    public SimpleSectionedCursorAdapter(Context context, Cursor c,
                                        String separatorColumn, String contentColumn,
                                        int groupColumnId) {
        super(context, R.layout.sectioned_list_item, c,
                new String[] {separatorColumn, contentColumn},
                new int[] { R.id.separator, R.id.textName } );

        this.groupColumnId = groupColumnId;
    }

    @Override
    protected ListItemViewHolder createHolder(View v) {
        SimpleListItemViewHolder holder = new SimpleListItemViewHolder();
        holder.separator = v.findViewById(R.id.separator);
        holder.textView = (TextView)v.findViewById(R.id.textName);
        return holder;
    }

    @Override
    protected void setHolderBuffers(ListItemViewHolder holder, Cursor c) {
        SimpleListItemViewHolder sHolder = (SimpleListItemViewHolder) holder;
        // mFrom holds the column indexes resolved from the names given to the superclass, so index
        // 1 is the content column and index 0 is the separator column.
        c.copyStringToBuffer(mFrom[1], sHolder.textBuffer);
        // Stored so needsSeparation can still compare this row's group after the cursor has moved
        // away from it.
        sHolder.groupId = c.getLong(groupColumnId);
    }

    @Override
    protected void setHolderContent(ListItemViewHolder holder) {
        SimpleListItemViewHolder sHolder = (SimpleListItemViewHolder) holder;
        sHolder.textView.setText(sHolder.textBuffer.data, 0, sHolder.textBuffer.sizeCopied);
    }

    @Override
    protected void setHolderSeparator(ListItemViewHolder holder, Cursor c) {
        SimpleListItemViewHolder sHolder = (SimpleListItemViewHolder) holder;
        c.copyStringToBuffer(mFrom[0], sHolder.separatorBuffer);
        TextView separatorView = (TextView) holder.separator;
        separatorView.setText(sHolder.separatorBuffer.data, 0, sHolder.separatorBuffer.sizeCopied);
    }

    @Override
    protected boolean needsSeparation(Cursor c, int position, ListItemViewHolder holder) {
        // bindView handles position 0 itself, so position - 1 is a real row. For example, with
        // group ids 3, 3, 4, row 1 gets no separator and row 2 does.
        c.moveToPosition(position - 1);
        // Check if we need to display a sectioned cell.
        // This is the case if the previous cell has a different
        // group id
        boolean needSeparator = false;
        SimpleListItemViewHolder sHolder = (SimpleListItemViewHolder) holder;
        if (sHolder.groupId != c.getLong(groupColumnId)) {
            needSeparator = true;
        }
        // Re-set cursor to its place
        c.moveToPosition(position);

        return needSeparator;
    }
}
