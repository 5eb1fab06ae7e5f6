/*
 * Builds the invite list's rows for a MultiTypeAdapter. Every row uses the same invite-user
 * layout, and the view type only decides which holder class binds it. Type 0 gets a
 * GroupInviteViewHolder and type 1 gets an InviteUserHolder.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.post.GroupInviteViewHolder;
import com.garvolio.oops.group.post.InviteHolderBase;
import com.garvolio.oops.group.post.InviteUserHolder;

public final class GroupInviteAdapter extends MultiTypeAdapter {

    public GroupInviteAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        InviteHolderBase holder = null;

        // The layout is inflated before the switch because both holder types wrap the same view.
        // Only the holder class differs between the cases.
        View view = inflater.inflate(R.layout.group_invite_user, parent, false);
        // Both cases assign an InviteHolderBase subtype, so the declared holder type covers either
        // branch.
        switch (viewType) {
            case 0:
                holder = new GroupInviteViewHolder(view);
                break;
            case 1:
                holder = new InviteUserHolder(view);
                break;
        }

        return holder;
    }
}
