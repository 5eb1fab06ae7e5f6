/*
 * Binds one group ranklist row. After checking that the item is a RankGroupInfo, it loads the
 * logo, sets the name, the member count after "成员: " and the heat, and shows the place as an icon
 * or a number. The bound group is kept in a field so onClick can open it by gid. Until a
 * RankGroupInfo has been bound, clicks do nothing.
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
import com.garvolio.oops.plaza.pojo.RankGroupInfo;

/**
 * 群排行榜: one group with its place, logo, name, member count and heat. A click opens the group.
 */
public final class GroupRankViewHolder extends BaseViewHolder implements View.OnClickListener {
  private SimpleDraweeView logoView;
  private TextView nameView;
  private TextView memberView;
  private TextView hotView;
  private ImageView rankImage;
  private TextView rankText;

  private RankGroupInfo group;

  public GroupRankViewHolder(View itemView) {
    super(itemView);
    logoView = (SimpleDraweeView) itemView.findViewById(R.id.groupLogo);
    nameView = (TextView) itemView.findViewById(R.id.groupName);
    memberView = (TextView) itemView.findViewById(R.id.groupMemberNum);
    hotView = (TextView) itemView.findViewById(R.id.groupHot);
    rankImage = (ImageView) itemView.findViewById(R.id.ranklistNumberByImg);
    rankText = (TextView) itemView.findViewById(R.id.ranklistNumberByText);
    itemView.setOnClickListener(new DelegatingClickListener(this));
  }

  @Override
  public final void bindData(Object data, int position) {
    // Any other type leaves the row and the kept group as they were, so a click still opens the
    // group bound earlier.
    if (!(data instanceof RankGroupInfo)) {
      return;
    }
    group = (RankGroupInfo) data;
    ImageLoader.displayFileAuto(logoView, group.group_logo);
    nameView.setText(group.group_name);
    memberView.setText("成员: " + group.member_count);
    hotView.setText(String.valueOf(group.hot));
    // ranklistNumber is zero-based: the first three get an icon, later places their number.
    if (group.ranklistNumber <= 2) {
      // Visibility is set on both views in each branch, since this holder may have shown the other
      // view for an earlier item. For example, place 5 hides the image and sets the text to "6".
      rankText.setVisibility(View.GONE);
      rankImage.setVisibility(View.VISIBLE);
      rankImage.setImageResource(CommonUtils.getRankTopIcon(group.ranklistNumber));
    } else {
      rankImage.setVisibility(View.GONE);
      rankText.setVisibility(View.VISIBLE);
      rankText.setText(String.valueOf(group.ranklistNumber + 1));
    }
  }

  @Override
  public final void onClick(View v) {
    if (group != null) {
      AppNavigator.openGroup(itemView.getContext(), group.gid);
    }
  }
}
