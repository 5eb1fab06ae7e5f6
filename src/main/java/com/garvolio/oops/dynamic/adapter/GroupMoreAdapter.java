/*
 * Lists group cards using wrappers from MoreGroupCardFragment. getItemViewType turns each
 * wrapper's type string into a view type through its hash. createItemViewHolder inflates a group
 * row for "type_content" and the "more" footer for "type_more". onBindViewHolder passes the
 * wrapper itself to the holder. GroupItemHolder reads the wrapper's data as a
 * FunctionCardNodePageInOne and fills the avatar, the title with its badge, and the activity and
 * attention texts.
 */
package com.garvolio.oops.dynamic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.dynamic.fragment.MoreGroupCardFragment;
import com.garvolio.oops.dynamic.pojo.FunctionCardNodePageInOne;
import com.facebook.drawee.view.SimpleDraweeView;

public final class GroupMoreAdapter extends BaseListAdapter {
    public GroupMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        // Unlike DynamicCardAdapter, the whole list item (the wrapper) is passed, not an unwrapped
        // payload.
        baseViewHolder.bindData(getItems().get(position), position);
    }

    @Override
    public final int getItemViewType(int position) {
        Object obj = getItems().get(position);
        if (obj instanceof MoreGroupCardFragment.GroupCardWrapper) {
            MoreGroupCardFragment.GroupCardWrapper wrap = (MoreGroupCardFragment.GroupCardWrapper) obj;
            // The view type is the hash of the wrapper's type string. createItemViewHolder handles
            // only "type_content" and "type_more", so any other type string gets no holder.
            return wrap.type.hashCode();
        }
        return 0;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // String.hashCode is fixed by the Java language specification, so these values match the
        // ones from getItemViewType() on every run.
        if (viewType == "type_content".hashCode()) {
            View itemView = inflater.inflate(R.layout.dynamic_card_group_more_item, parent, false);
            viewHolder = new GroupItemHolder(itemView);
        } else if (viewType == "type_more".hashCode()) {
            View itemView = inflater.inflate(R.layout.dynamic_card_group_more_all, parent, false);
            viewHolder = new GroupMoreHolder(itemView);
        }
        return viewHolder;
    }

    /**
     * Footer holder that binds nothing. It inflates the same layout as DynamicCardAdapter's "more"
     * footer.
     */
    public static final class GroupMoreHolder extends BaseViewHolder {

        public GroupMoreHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bindData(Object data, int pos) {

        }
    }

    public static final class GroupItemHolder extends BaseViewHolder {
        private final SimpleDraweeView avatar;
        private final TextView title;
        private final TextView activity;
        private final TextView attention;
        private int groupId;

        /**
         * Child views are looked up once per holder and reused on every later bind.
         */
        public GroupItemHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdvHead);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            activity = (TextView) itemView.findViewById(R.id.txtActivity);
            attention = (TextView) itemView.findViewById(R.id.txtAttention);
        }

        @Override
        public final void bindData(Object data, int pos) {
            MoreGroupCardFragment.GroupCardWrapper wrapData = null;
            // Data that is not a wrapper is ignored, so a recycled holder keeps the content of the
            // row it showed before.
            if (data instanceof MoreGroupCardFragment.GroupCardWrapper) {
                wrapData = (MoreGroupCardFragment.GroupCardWrapper) data;
                // The wrapper's data must be a FunctionCardNodePageInOne, or the cast throws
                // ClassCastException.
                final FunctionCardNodePageInOne origin = (FunctionCardNodePageInOne) wrapData.data;
                ImageLoader.displayFileAuto(avatar, origin.getLogo()); //显示群图标
                title.setText(origin.getName()); //显示群标题
                CommonUtils.applyBadgeIcon(title, origin.getGroup_type());
                activity.setText(origin.getActivity()); //显示动态数
                attention.setText(origin.getAttention());
                groupId = origin.getId();
            }
        }
    }
}
