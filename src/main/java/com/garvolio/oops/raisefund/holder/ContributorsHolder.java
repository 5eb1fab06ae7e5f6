/*
 * Shows the top three contributors of a crowdfunding project side by side, each with avatar, name
 * and amount. bindData accepts a list and fills the three slots from its first three entries.
 * onClick maps the tapped slot's layout id back to the same index in that stored list to open the
 * contributor's studio. Any entries past the third are ignored.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.raisefund.pojo.ContributorInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 前三位贡献者
 */
public final class ContributorsHolder extends BaseViewHolder implements View.OnClickListener {
    private final RelativeLayout itemLayout1;
    private final RelativeLayout itemLayout2;
    private final RelativeLayout itemLayout3;
    /**
     * Holds the list from the last bind that passed the type check, even one too short to display.
     * onClick reads from it.
     */
    private List<ContributorInfo> contributors;
    private SimpleDraweeView avatarView1;
    private final TextView nameText1;
    private final TextView moneyText1;
    private SimpleDraweeView avatarView2;
    private final TextView nameText2;
    private final TextView moneyText2;
    private SimpleDraweeView avatarView3;
    private final TextView nameText3;
    private final TextView moneyText3;

    public ContributorsHolder(View itemView) {
        super(itemView);
        avatarView1 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic1);
        avatarView2 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic2);
        avatarView3 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic3);

        nameText1 = (TextView) itemView.findViewById(R.id.txt_user_name1);
        nameText2 = (TextView) itemView.findViewById(R.id.txt_user_name2);
        nameText3 = (TextView) itemView.findViewById(R.id.txt_user_name3);


        moneyText1 = (TextView) itemView.findViewById(R.id.txt_raise_money1);
        moneyText2 = (TextView) itemView.findViewById(R.id.txt_raise_money2);
        moneyText3 = (TextView) itemView.findViewById(R.id.txt_raise_money3);

        itemLayout1 = (RelativeLayout) itemView.findViewById(R.id.layout_user1);
        itemLayout2 = (RelativeLayout) itemView.findViewById(R.id.layout_user2);
        itemLayout3 = (RelativeLayout) itemView.findViewById(R.id.layout_user3);

        // All three slots share this holder as their handler, and onClick tells them apart by view
        // id.
        itemLayout1.setOnClickListener(new DelegatingClickListener(this));
        itemLayout2.setOnClickListener(new DelegatingClickListener(this));
        itemLayout3.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object data, int position) {
        if (!(data instanceof List)) return;
        try {
            // The cast is unchecked. If the list holds other element types, the error only
            // surfaces at the get calls below, and the catch block absorbs it.
            contributors = (List<ContributorInfo>) data;

            // With fewer than three entries nothing is updated, so the slots keep whatever the
            // previous bind showed.
            if (contributors == null || contributors.size() < 3) return;

            this.nameText1.setText(contributors.get(0).userName);
            nameText2.setText(contributors.get(1).userName);
            nameText3.setText(contributors.get(2).userName);
            // With an integer money field, 1999 (cents) shows as ￥19, because the remainder is
            // dropped.
            moneyText1.setText("￥" + contributors.get(0).money / 100);
            moneyText2.setText("￥" + contributors.get(1).money / 100);
            moneyText3.setText("￥" + contributors.get(2).money / 100);

            ImageLoader.displayFileAuto(avatarView1, contributors.get(0).userPic);
            ImageLoader.displayFileAuto(avatarView2, contributors.get(1).userPic);
            ImageLoader.displayFileAuto(avatarView3, contributors.get(2).userPic);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public final void onClick(View v) {
        // Slot 1, 2 and 3 map to list indices 0, 1 and 2. Clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.layout_user1:
                AppNavigator.openMineStudio(itemView.getContext(), contributors.get(0).uid);
                break;
            case R.id.layout_user2:
                AppNavigator.openMineStudio(itemView.getContext(), contributors.get(1).uid);
                break;
            case R.id.layout_user3:
                AppNavigator.openMineStudio(itemView.getContext(), contributors.get(2).uid);
                break;
        }
    }
}
