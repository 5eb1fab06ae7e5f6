package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.Member;

/**
 * The avatars of the members picked for a team, in a row under the team header. A tap on an
 * avatar goes to the listener the edit page gives.
 */
final class TeamMemberAdapter extends MultiTypeAdapter {

    private final View.OnClickListener avatarListener;

    TeamMemberAdapter(Context context, View.OnClickListener avatarListener) {
        super(context);
        this.avatarListener = avatarListener;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(inflater.inflate(R.layout.group_team_member_avatar_item, parent, false));
    }

    final class AvatarHolder extends BaseViewHolder {
        private final SimpleDraweeView avatarView;

        AvatarHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.teamMemberAvatar);
            avatarView.setOnClickListener(avatarListener);
        }

        @Override
        public void bindData(Object data, int itemType) {
            ImageLoader.displayFileAuto(avatarView, ((Member) data).photo_pic);
        }
    }
}
