/*
 * Extends InviteHolderBase to show the invite count in countText. A click opens the invite rank
 * list for the invite's gid and uid.
 */
package com.garvolio.oops.group.post;

import android.view.View;

import com.garvolio.oops.common.AppNavigator;

/**
 * 邀请信息
 */
public final class GroupInviteViewHolder extends InviteHolderBase {

    public GroupInviteViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        super.bindData(data,position);
        // When invite is still null after the base bind, countText keeps its previous text.
        if (invite != null) {
            countText.setText("" + invite.inviteCount);
        }
    }

    @Override
    public void onClick(View v) {
        if (invite != null)
            AppNavigator.openInviteRanklist(itemView.getContext(), invite.gid, invite.uid);
    }
}
