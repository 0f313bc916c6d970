package com.peldato.ws1n.centresetting;

import android.support.v7.widget.RecyclerView;

/**
 * A group whose click expands or collapses its children. The children take the rows right after
 * the group's row, so they are inserted or removed there before the listener is told.
 */
public abstract class GroupExpandable extends Group {

    @Override
    public void click(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            boolean expand = !isChecked();
            setChecked(expand);
            adapter.notifyItemChanged(position);
            if (expand) {
                adapter.notifyItemRangeInserted(position + 1, size());
            } else {
                adapter.notifyItemRangeRemoved(position + 1, size());
            }
        }
        super.click(adapter, holder);
    }
}
