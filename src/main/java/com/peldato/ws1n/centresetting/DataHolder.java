package com.peldato.ws1n.centresetting;

import android.support.v7.widget.RecyclerView;

/**
 * One row of the settings list: a view type for the adapter and an optional click listener.
 */
public abstract class DataHolder {
    private int type;
    private OnClickListener onClickListener;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Tells the listener, with the row's adapter position.
     */
    public void click(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        if (onClickListener != null) {
            onClickListener.onClick(adapter, holder.getAdapterPosition());
        }
    }

    public interface OnClickListener {
        void onClick(RecyclerView.Adapter adapter, int i);
    }
}
