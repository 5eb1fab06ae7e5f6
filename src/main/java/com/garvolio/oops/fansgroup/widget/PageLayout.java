/*
 * Shows a fixed-size page of list items in reused view holders that a subclass supplies once after
 * inflation. setItems stores the list and resets the cursor, and showNextPage and showPrevPage
 * then bind the next window of items, wrapping around the list. When the whole list fits in one
 * page, each item is bound once, spare holders are hidden, and asking for another page only shows
 * a toast.
 */
package com.garvolio.oops.fansgroup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvolio.oops.common.ToastBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PageLayout<T> extends LinearLayout {

    /**
     * Holders in page order; their count fixes how many items one page shows.
     */
    private List<ViewHolder> viewHolders;
    private int pageItemNum;
    private int itemCount;
    /**
     * Index of the next item to show; it only grows and is taken modulo itemCount.
     */
    private int cursor;

    private List<T> items;

    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cursor = 0;
        viewHolders = new ArrayList<>();
        // Called only here, so the subclass must find its holders among children that are already
        // inflated.
        viewHolders.addAll(getCachedViewHolder());
        pageItemNum = viewHolders.size();
    }


    public int getPageItemNum() {
        return pageItemNum;
    }

    public final void showNextPage() {
        updatePage(true);
    }

    private void updatePage(boolean widthAnimation) {
        if (itemCount <= getPageItemNum()) {
            // A bound first holder means this short list is already on screen; setItems clears the
            // flags so it can be bound again.
            if (viewHolders.get(0).bound) {
                ToastBuilder.with(getContext()).setText("已经是最后一页啦").show();
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                T item = items.get(i);
                ViewHolder vh = viewHolders.get(i);
                vh.getItemView().setVisibility(VISIBLE);
                vh.widthAnimation = widthAnimation;
                vh.bindData(item, i);
                vh.bound = true;
            }
            for (ViewHolder viewHolder : viewHolders) {
                if (!viewHolder.bound) {
                    viewHolder.getItemView().setVisibility(GONE);
                }
            }
            return;
        }
        for (ViewHolder vh : viewHolders) {
            vh.bound = false;
        }
        for (int i = 0; i < getPageItemNum(); i++) {
            // Wraps around: with 5 items and 3 holders, pages show items 0,1,2, then 3,4,0, then
            // 1,2,3.
            int curIndex = cursor % itemCount;
            T item = items.get(curIndex);
            ViewHolder vh = viewHolders.get(i);
            vh.getItemView().setVisibility(VISIBLE);
            vh.widthAnimation = widthAnimation;
            vh.bindData(item, i);
            vh.bound = true;
            cursor++;
        }
        for (ViewHolder viewHolder : viewHolders) {
            if (!viewHolder.bound) {
                viewHolder.getItemView().setVisibility(GONE);
            }
        }
    }

    public final void showPrevPage() {
        // Takes the same forward step as showNextPage, only without the flip animation.
        updatePage(false);
    }

    public final void setItems(List<T> items, boolean autoPutCursor) {
        if (items == null) {
            return;
        }
        // Once a list is set, a call with autoPutCursor false changes nothing.
        if (autoPutCursor || this.items == null) {
            cursor = 0;
            itemCount = items.size();
            this.items = items;
            for (ViewHolder vh : viewHolders) {
                vh.bound = false;
            }
            updatePage(false);
        }
    }

    public abstract List<ViewHolder> getCachedViewHolder();

}
