package com.garvolio.oops.group.post;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.InviteUserInfo;

/**
 * One row of the invitation lists (group_invite_user): the user's avatar and name and a count
 * text that each list fills its own way. A tap on the row goes to onClick.
 */
public abstract class InviteHolderBase extends BaseViewHolder implements View.OnClickListener {

    protected InviteUserInfo invite;
    protected final SimpleDraweeView avatarView;
    protected final TextView nameView;
    protected final TextView countText;

    public InviteHolderBase(View itemView) {
        super(itemView);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.inviteUserAvatar);
        nameView = (TextView) itemView.findViewById(R.id.inviteUserName);
        countText = (TextView) itemView.findViewById(R.id.inviteUserCount);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data, int position) {
        invite = data instanceof InviteUserInfo ? (InviteUserInfo) data : null;
        if (invite != null) {
            ImageLoader.displayFileAuto(avatarView, invite.img);
            nameView.setText(invite.name);
        }
    }
}
