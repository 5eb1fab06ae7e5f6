/*
 * Feeds a RecyclerView of group cards from TypedItem entries. getItemViewType maps each entry to
 * one of three view types, createItemViewHolder inflates the matching layout, and onBindViewHolder
 * hands the entry's unwrapped data to the holder. When setItems receives a null or empty list it
 * substitutes seven NoneViewItem placeholders, so the list shows placeholder rows instead of
 * nothing. NoneViewItem is only a marker class, and the view type depends on its class.
 */
package com.garvolio.oops.dynamic.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.holder.GroupCardContentHolder;
import com.garvolio.oops.dynamic.pojo.GroupCardContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态界面 的Adapter
 */
public final class DynamicCardAdapter extends BaseListAdapter {
    public DynamicCardAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // View types: 0 is the placeholder, 1 is the card content and 2 is the "more" footer. Any
        // other type leaves the holder null, so getItemViewType() must only return these three.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.common_none_data_placeholder_view_item, parent, false);
            viewHolder = new PlaceholderHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.dynamic_card_content_holder, parent, false);
            viewHolder = new GroupCardContentHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.dynamic_card_group_more_all, parent, false);
            viewHolder = new DynamicMoreHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows, though setItems always passes a non-empty list to the
        // base class.
        return items == null ? 0 : items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        // Every entry must be a TypedItem; any other object here throws ClassCastException.
        TypedItem typedItem = (TypedItem) items.get(position);
        baseViewHolder.bindData(typedItem.getData(), position);
    }

    @Override
    public final int getItemViewType(int position) {
        TypedItem typedItem = (TypedItem) getItems().get(position);
        // Item type 0 covers both real cards and placeholders, and only the data's class separates
        // them. For example, TypedItem(0, a NoneViewItem) gives view 0, while TypedItem(0, a
        // GroupCardContent) gives view 1.
        if (typedItem.getItemType() == 0) {
            if (typedItem.getData() instanceof NoneViewItem) {
                return 0;
            } else {
                return 1;
            }
        } else if (typedItem.getItemType() == 2){
            return 2;
        }
        // Any other item type, such as 1, falls back to view type 0 and is drawn with
        // PlaceholderHolder, which ignores its data.
        return 0;
    }

    /**
     * 没有数据时显示占位符
     */
    @Override
    public final void setItems(List list) {
        // A null or size-0 list is replaced. Any non-empty list is passed through unchanged, so
        // callers must wrap their own entries in TypedItem.
        if(list==null || (list != null && list.size() <= 0)) {
            List<TypedItem> noneitems = new ArrayList<>();
            // createPlaceholders() builds a fresh seven-item list on each call, both for the loop
            // bound and for each element. The loop still adds exactly seven placeholders.
            for (int i = 0; i < NoneViewItem.createPlaceholders().size(); i++) {
                // Each placeholder is wrapped with item type 0, which getItemViewType() maps to view type 0
                // because the data is a NoneViewItem.
                noneitems.add(new TypedItem(0, NoneViewItem.createPlaceholders().get(i)));
            }
            super.setItems(noneitems);
        } else{
            super.setItems(list);
        }
    }




    /**
     * Holder for view type 0. bindData ignores its data, so the row shows only what the
     * placeholder layout inflates.
     */
    final class PlaceholderHolder extends BaseViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bindData(Object data, int pos) {
            // do nothing
        }
    }

    /**
     * Marker subclass with no data of its own. Its class alone tells getItemViewType() to use the placeholder
     * layout. Parcelling is left to GroupCardContent.
     */
    private static class NoneViewItem extends GroupCardContent {

        /**
         * Returns seven new instances, and this count sets how many placeholder rows an empty list
         * shows.
         */
        public static List<GroupCardContent> createPlaceholders() {
            List<GroupCardContent> noneitem = new ArrayList<GroupCardContent>();
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            noneitem.add(new NoneViewItem());
            return noneitem;
        }

        public NoneViewItem() {
            super();
        }

        protected NoneViewItem(Parcel in) {
            super(in);
        }

        /**
         * Android's Parcelable contract looks up a static CREATOR field. With this field,
         * unparcelling rebuilds a NoneViewItem, so the placeholder class is kept through
         * parcelling.
         */
        public static final Parcelable.Creator<NoneViewItem> CREATOR = new Parcelable.Creator<NoneViewItem>() {
            @Override
            public final NoneViewItem createFromParcel(Parcel in) {
                return new NoneViewItem(in);
            }

            @Override
            public final NoneViewItem[] newArray(int size) {
                return new NoneViewItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

    }


    /**
     * Holder for view type 2. bindData does nothing, so the footer shows its inflated layout as
     * is.
     */
    public static final class DynamicMoreHolder extends BaseViewHolder {

        public DynamicMoreHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bindData(Object data, int pos) {

        }
    }
}
