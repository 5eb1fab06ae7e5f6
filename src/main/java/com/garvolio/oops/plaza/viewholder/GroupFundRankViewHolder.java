/*
 * Binds one group fund ranklist row and opens the group on click. bindData ignores anything that
 * is not a GroupFund. Otherwise it keeps the item, fills in logo, name and fund, and shows the
 * place either as an icon or as a number. onClick reads the kept item, so a click before any
 * successful bind does nothing.
 */
package com.garvolio.oops.plaza.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.plaza.pojo.GroupFund;

/**
 * 群基金排行榜: one group with its place, logo, name and fund. A click opens the group.
 */
public final class GroupFundRankViewHolder extends BaseViewHolder implements View.OnClickListener {
  private SimpleDraweeView logoView;
  private TextView nameView;
  private TextView fundView;
  private ImageView rankImage;
  private TextView rankText;

  private GroupFund groupFund;

  public GroupFundRankViewHolder(View itemView) {
    super(itemView);
    logoView = (SimpleDraweeView) itemView.findViewById(R.id.groupLogo);
    nameView = (TextView) itemView.findViewById(R.id.groupName);
    fundView = (TextView) itemView.findViewById(R.id.groupFund);
    rankImage = (ImageView) itemView.findViewById(R.id.ranklistNumberByImg);
    rankText = (TextView) itemView.findViewById(R.id.ranklistNumberByText);
    // Row clicks go to a DelegatingClickListener built on this holder, which implements onClick
    // below.
    itemView.setOnClickListener(new DelegatingClickListener(this));
  }

  @Override
  public final void bindData(Object data, int position) {
    if (!(data instanceof GroupFund)) {
      return;
    }
    groupFund = (GroupFund) data;
    ImageLoader.displayFileAuto(logoView, groupFund.groupLogo);
    nameView.setText(groupFund.group_name);
    fundView.setText(String.valueOf(groupFund.groupFund));
    // ranklistNumber is zero-based: places 0 to 2 show a top icon and hide the text, and from 3 on
    // the text shows ranklistNumber + 1, so 3 reads as "4". Both views get their visibility set in
    // each branch because a holder bound again may have shown the other one.
    if (groupFund.ranklistNumber <= 2) {
      rankText.setVisibility(View.GONE);
      rankImage.setVisibility(View.VISIBLE);
      rankImage.setImageResource(CommonUtils.getRankTopIcon(groupFund.ranklistNumber));
    } else {
      rankImage.setVisibility(View.GONE);
      rankText.setVisibility(View.VISIBLE);
      rankText.setText(String.valueOf(groupFund.ranklistNumber + 1));
    }
  }

  @Override
  public final void onClick(View v) {
    if (groupFund != null) {
      AppNavigator.openGroup(itemView.getContext(), groupFund.gid);
    }
  }
}
