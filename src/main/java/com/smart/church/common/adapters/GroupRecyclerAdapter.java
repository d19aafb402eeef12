/*
 * Flattens a list of groups into RecyclerView rows: each group gives an optional header row, its
 * items and an optional footer row, and one trailing loading row is added while a page is fetched.
 * getItemCount, getItem, getItemViewType and onBindViewHolder all walk the groups in order,
 * subtracting each group's row count from the position until it falls inside one group. Binding
 * the last row while more data exists starts the load-more listener and sets isLoading; the caller
 * appends with addItems and then calls notifyDataChanged, which clears isLoading and refreshes.
 * Subclasses create the views and bind each row kind.
 */
package com.smart.church.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

public abstract class GroupRecyclerAdapter<TGroup,TItem> extends RecyclerView.Adapter<UIViewHolder<View>> implements OnItemClickListener {
    private List<CGroupItem<TGroup,TItem>> mItems;
    private final static int LOAD_MORE_TYPE = 3;
    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading is true from the start of a load in onBindViewHolder until notifyDataChanged;
     * while it and isMoreDataAvailable are both true, one loading row is counted at the end.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    public GroupRecyclerAdapter(List<CGroupItem<TGroup,TItem>> items) {
        mItems = items;
    }

    @Override
    public int getItemCount() {
        int total = 0;

        // Example: a group of 3 items with header and footer plus a plain group of 2 items, while
        // loading, gives 1 + (3+2) + (2+0) = 8 rows.
        if (isMoreDataAvailable && isLoading) {
            total = 1;
        }

        if (getItems() != null) {
            for (CGroupItem<TGroup,TItem> groupItem : getItems()) {
                total += groupItem.getItemsCount() + getSubSize(groupItem);
            }
        }
        return total;
    }

    public List<CGroupItem<TGroup,TItem>> getItems() {
        return mItems;
    }

    public Object getItem(int position) {
        CGroupItem<TGroup,TItem> item;

        if (getItems() != null) {
            Iterator<CGroupItem<TGroup,TItem>> iterator = getItems().iterator();

            while (iterator.hasNext()) {
                item = iterator.next();

                int subSize = getSubSize(item);
                int size = item.getItemsCount() + subSize;

                // Header and footer rows return the group itself; item rows shift by one when a
                // header holds position 0. Example: 3 items with header and footer span 5 rows, so
                // position 4 is the footer and position 2 is item 1.
                if ((position == 0 && item.hasHeader()) || (position == size - 1 && item.hasFooter()))
                    return item;
                else if (position < size)
                    return item.getItem(item.hasHeader() ? position - 1 : position);
                else
                    position -= size;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row is the last position, so it is checked before walking the groups.
        if ((getItemCount() - 1 == position) && isMoreDataAvailable && isLoading)
            return LOAD_MORE_TYPE;

        if (getItems() != null) {
            for (CGroupItem<TGroup,TItem> groupItem : getItems()) {
                if (position == 0 && groupItem.hasHeader())
                    return groupItem.headerViewType();

                int size = groupItem.getItemsCount() + getSubSize(groupItem);

                if (position == size - 1 && groupItem.hasFooter())
                    return groupItem.footerViewType();

                if (position < size)
                    return groupItem.itemViewType();
                else
                    position -= size;
            }
        }
        // -1 means the position lies past every group.
        return -1;
    }

    /**
     * Extra rows a group adds: one each for a visible header and footer, so 0, 1 or 2.
     */
    private int getSubSize(CGroupItem<?,?> groupItem) {
        int subSize = 0;
        if (groupItem.hasHeader()) {
            subSize = 1;
            if (groupItem.hasFooter())
                subSize = 2;
        } else {
            if (groupItem.hasFooter())
                subSize = 1;
        }
        return subSize;
    }

    @Override
    public void onBindViewHolder(UIViewHolder<View> holder, int position) {
        int totalItemCount = getItemCount();

        // Reaching the last row while more data exists and no load runs starts one load; isLoading
        // blocks repeat calls until notifyDataChanged resets it, and the row is still bound after
        // the call.
        if (position >= totalItemCount - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore(totalItemCount);
        } else if (position == totalItemCount - 1 && isMoreDataAvailable && isLoading && loadMoreListener != null) {
            // the load-more row has nothing to bind
            return;
        }
        if (getItems() != null) {
            // displacePosition shrinks group by group, but the bind callbacks receive the original
            // flat position.
            int displacePosition = position;
            for (CGroupItem<TGroup,TItem> groupItem : getItems()) {
                int subSize = getSubSize(groupItem);
                int size = groupItem.getItemsCount() + subSize;
                if (displacePosition == 0 && groupItem.hasHeader()) {
                    onBindCustomHeader(groupItem.headerViewType(), groupItem.getSection(), holder, position);
                    return;
                } else if (displacePosition == size - 1 && groupItem.hasFooter()) {
                    onBindCustomFooter(groupItem.footerViewType(), groupItem.getSection(), holder, position);
                    return;
                } else if (displacePosition < size) {
                    onBindCustomView(groupItem.itemViewType(), groupItem.getSection(), holder, position);
                    return;
                } else {
                    displacePosition -= size;
                }
            }
        }
    }

    @Override
    public UIViewHolder<View> onCreateViewHolder(ViewGroup parent, int viewType) {

        UIViewHolder<View> vh;
        // The loading view gets no click listener, so taps on it are not reported.
        if (viewType == LOAD_MORE_TYPE) {
            View v = createMoreView(viewType, parent);
            vh = new UIViewHolder<View>(v);
        } else {
            if (getItems() != null) {
                // View types are matched against each group's codes in order; only item rows get
                // this adapter as click listener, so header and footer taps are not reported. A
                // type matching no group falls through to a clickable custom view.
                for (CGroupItem<TGroup,TItem> groupItem : getItems()) {

                    if (viewType == groupItem.headerViewType() && groupItem.hasHeader()) {
                        View v = createCustomView(viewType, parent);
                        vh = new UIViewHolder<View>(v);
                        return vh;
                    } else if (viewType == groupItem.footerViewType() && groupItem.hasFooter()) {
                        View v = createCustomView(viewType, parent);
                        vh = new UIViewHolder<View>(v);
                        return vh;
                    } else if (viewType == groupItem.itemViewType()) {
                        View v = createCustomView(viewType, parent);
                        vh = new UIViewHolder<View>(v);
                        vh.setOnItemClickListener(this);
                        return vh;
                    }
                }
            }
            View v = createCustomView(viewType, parent);
            vh = new UIViewHolder<View>(v);
            vh.setOnItemClickListener(this);
        }
        return vh;
    }

    public void addItems(List<TItem> items) {
        if (items != null) {
            // New items always go into the last group; with an empty group list the call does
            // nothing.
            int size = mItems.size() - 1;
            if (size >= 0) {
                CGroupItem<TGroup,TItem> groupItem = mItems.get(size);
                groupItem.addItems(items);
            }
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call after a load ends so the loading row disappears and the next bind of the last row can
     * start another load.
     */
    public void notifyDataChanged() {
        isLoading = false;
        super.notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Builds the view for the loading row only.
     */
    protected abstract View createMoreView(int viewType, ViewGroup parent);

    protected abstract View createCustomView(int viewType, ViewGroup parent);

    protected abstract void onBindCustomHeader(int viewTYpe, TGroup section, UIViewHolder<View> holder, int position);

    protected abstract void onBindCustomView(int viewTYpe, TGroup section, UIViewHolder<View> holder, int position);

    protected abstract void onBindCustomFooter(int viewTYpe, TGroup section, UIViewHolder<View> holder, int position);
}
