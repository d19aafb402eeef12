/*
 * Holds one section of a grouped list: an optional section value, its item values, and whether a
 * header row and a footer row are shown around the items. The adapter reads the counts, visibility
 * flags and view-type codes to map flat positions to rows. Header and footer stay hidden until a
 * view type is set for them or a visibility setter is called, so a default group contributes only
 * its item rows.
 */
package com.smart.church.common.adapters;

import java.util.List;

public class CGroupItem<TGroup,TItem>  {
    /**
     * Default codes are 0, 1 and 2; the adapter uses 3 for its loading row, so a group code of 3
     * would be taken for that row.
     */
    private int headerViewType = 0, itemViewType = 1, footerViewType = 2;
    private boolean header = false, footer = false;
    private TGroup section;
    private List<TItem> items;

    public CGroupItem(TGroup section, List<TItem> items) {
        this.section = section;
        this.items = items;
    }

    public CGroupItem(List<TItem> items) {
        this.items = items;
    }

    public boolean hasHeader() {
        return header;
    }

    public boolean hasFooter() {
        return footer;
    }

    public TGroup getSection() {
        return section;
    }

    public void setSection(TGroup section) {
        this.section = section;
    }

    public List<TItem> getItems() {
        return items;
    }

    public void setItems(List<TItem> items) {
        this.items = items;
    }

    /**
     * A null list counts as empty, so a group built without items adds zero item rows.
     */
    public int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null, not an exception, for any position at or past the item count.
     */
    public Object getItem(int position) {
        return getItemsCount() > position ? items.get(position) : null;
    }

    /**
     * Appends into the current list, which must accept addAll; when none is set the caller's list
     * itself is adopted, so later appends go into it.
     */
    public void addItems(List<TItem> items) {
        if (this.items != null) {
            this.items.addAll(items);
        } else
            this.items = items;
    }

    public int headerViewType() {
        return headerViewType;
    }

    public int itemViewType() {
        return itemViewType;
    }

    public int footerViewType() {
        return footerViewType;
    }

    /**
     * Setting all three codes also shows both header and footer, so the group gains two extra rows
     * in the adapter's count.
     */
    public void setViewTypes(int headerViewType, int itemViewType, int footerViewtype) {
        this.headerViewType = headerViewType;
        this.itemViewType = itemViewType;
        this.footerViewType = footerViewtype;

        setVisibleHeader(true);
        setVisibleFooter(true);
    }

    /**
     * Setting a header code makes the header visible; setItemViewType has no such side effect.
     */
    public void setHeaderViewType(int headerViewType) {
        this.headerViewType = headerViewType;
        setVisibleHeader(true);
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public void setFooterViewType(int footerViewType) {
        this.footerViewType = footerViewType;
        setVisibleFooter(true);
    }

    public void setVisibleHeader(boolean v) {
        this.header = v;
    }

    public void setVisibleFooter(boolean v) {
        this.footer = v;
    }

}
