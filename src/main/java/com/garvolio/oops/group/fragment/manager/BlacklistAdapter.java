/*
 * Adapter for the blacklist screen of GroupSettingBlacklistFragment. Every row, whatever its view
 * type, gets a BlacklistHolder, which casts its item to Blacklist and fills avatar, name, level
 * and contribution. The callbacks fill the fragment's items list with type 0 TypedItems, and that
 * list is handed to this adapter.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.Blacklist;

/**
 * Rows of the group blacklist: avatar, name, level and contribution of each blocked user.
 */
final class BlacklistAdapter extends MultiTypeAdapter {

    private final GroupSettingBlacklistFragment fragment;

    BlacklistAdapter(GroupSettingBlacklistFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share one layout.
        return new BlacklistHolder(inflater.inflate(R.layout.group_blacklist_item, parent, false));
    }

    /**
     * Looks up its four views once at creation, so bindData only sets content when a row is
     * reused.
     */
    static final class BlacklistHolder extends BaseViewHolder {
        private final SimpleDraweeView avatarView;
        private final TextView nameView;
        private final TextView levelView;
        private final TextView contributionView;

        BlacklistHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.blacklistAvatar);
            nameView = (TextView) itemView.findViewById(R.id.blacklistName);
            levelView = (TextView) itemView.findViewById(R.id.blacklistLevel);
            contributionView = (TextView) itemView.findViewById(R.id.blacklistContribution);
        }

        @Override
        public void bindData(Object data, int itemType) {
            // Each item's data must be a Blacklist, since any other object fails this cast.
            Blacklist user = (Blacklist) data;
            ImageLoader.displayFileAuto(avatarView, user.pic);
            nameView.setText(user.name);
            // Level 3 shows as "Lv.3".
            levelView.setText("Lv." + user.level);
            // A null contribution is shown as "0" rather than the text "null".
            contributionView.setText("贡献值: " + (user.contribution == null ? "0" : user.contribution));
        }
    }
}
