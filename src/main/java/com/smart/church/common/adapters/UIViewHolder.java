/*
 * Wraps one row view and forwards clicks on it, with the row's layout position, to a listener the
 * adapter may set; clicks with no listener are ignored. getStoreView casts the row view to T
 * unchecked.
 */
package com.smart.church.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UIViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnItemClickListener mOnItemClickListener = null;


    public UIViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public T getStoreView() {
        return (T) itemView;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(v, getLayoutPosition());
    }
}
