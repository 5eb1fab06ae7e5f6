/*
 * Binds one star ranklist row and opens that star's search result on click. bindData skips items
 * that are not StarInfo. Otherwise it keeps the star, loads its picture, sets the name and the
 * heat after "人气: ", shows the first hot group's name when there is one, and shows the place as an
 * icon or a number. onClick uses the kept star's id and name, so it does nothing before a star has
 * been bound.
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
import com.garvolio.oops.plaza.pojo.StarInfo;

/**
 * 明星排行榜: one star with its place, picture, name, heat and its hottest group. A click opens
 * the star's search result.
 */
public final class StarRanklistViewHolder extends BaseViewHolder implements View.OnClickListener {
  private SimpleDraweeView avatarView;
  private TextView nameView;
  private TextView hotView;
  private TextView groupView;
  private ImageView rankImage;
  private TextView rankText;

  private StarInfo star;

  public StarRanklistViewHolder(View itemView) {
    super(itemView);
    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.starAvatar);
    nameView = (TextView) itemView.findViewById(R.id.starName);
    hotView = (TextView) itemView.findViewById(R.id.starHot);
    groupView = (TextView) itemView.findViewById(R.id.starHotGroup);
    rankImage = (ImageView) itemView.findViewById(R.id.ranklistNumberByImg);
    rankText = (TextView) itemView.findViewById(R.id.ranklistNumberByText);
    itemView.setOnClickListener(new DelegatingClickListener(this));
  }

  @Override
  public final void bindData(Object data, int position) {
    if (!(data instanceof StarInfo)) {
      return;
    }
    star = (StarInfo) data;
    ImageLoader.displayFileAuto(avatarView, star.picture);
    nameView.setText(star.name);
    hotView.setText("人气: " + star.hot);
    // A null or empty hotGroupList hides the group text, so an old name is not left there. Only
    // the first entry is shown: with two groups, only index 0 appears.
    if (star.hotGroupList != null && star.hotGroupList.size() > 0) {
      RankGroupInfo group = star.hotGroupList.get(0);
      groupView.setVisibility(View.VISIBLE);
      groupView.setText(group.group_name);
    } else {
      groupView.setVisibility(View.GONE);
    }
    // The place is zero-based: 0 to 2 use CommonUtils.getRankTopIcon, and higher places show
    // ranklistNumber + 1, so 9 is shown as "10".
    if (star.ranklistNumber <= 2) {
      rankText.setVisibility(View.GONE);
      rankImage.setVisibility(View.VISIBLE);
      rankImage.setImageResource(CommonUtils.getRankTopIcon(star.ranklistNumber));
    } else {
      rankImage.setVisibility(View.GONE);
      rankText.setVisibility(View.VISIBLE);
      rankText.setText(String.valueOf(star.ranklistNumber + 1));
    }
  }

  @Override
  public final void onClick(View v) {
    if (star != null) {
      AppNavigator.openStarSearchResult(itemView.getContext(), star.starId, star.name);
    }
  }
}
