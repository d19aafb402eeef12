/*
 * Called by the adapter when the last row is bound, with the current row count.
 */
package com.smart.church.common.adapters;

public interface OnLoadMoreListener {
    public void onLoadMore(int currentSize);
}
