/*
 * Shows a GroupTeam's name, its member count with a 人 suffix and a logo looked up from
 * StickerResourceMap by team_type. The bound team stays in the public team field until the next
 * valid bind.
 */
package com.garvolio.oops.group.post;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.common.StickerResourceMap;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 团ViewHolder
 *
 */
public final class GroupTeamViewHolder extends BaseViewHolder {

    private SimpleDraweeView logo;

    private TextView name;
    private TextView num;

    public GroupTeam team;

    public GroupTeamViewHolder(View itemView) {
        super(itemView);
        this.logo = (SimpleDraweeView) itemView.findViewById(R.id.imgLogo);
        this.name = (TextView) itemView.findViewById(R.id.txtName);
        this.num = (TextView) itemView.findViewById(R.id.txtNum);
    }

    @Override
    public final void bindData(Object data, int position) {
        if (data != null && data instanceof GroupTeam) {
            this.team = (GroupTeam) data;
            this.name.setText(this.team.team_name);
            // A team_member_cnt of 12 reads "12人".
            this.num.setText(this.team.team_member_cnt + "人");
            // The logo is a resource id from getSticker(team_type), set directly rather than
            // loaded through ImageLoader.
            this.logo.setImageResource(StickerResourceMap.getInstance().getSticker(team.team_type));
        }
    }
}
