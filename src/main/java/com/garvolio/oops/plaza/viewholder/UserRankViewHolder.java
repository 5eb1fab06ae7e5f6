/*
 * Binds one row of a user ranklist from an Object[] pair of a type number and a UserInfo, showing
 * avatar, nickname, value, rank and a label for what the value counts. Tapping the row opens that
 * user's studio page.
 */
package com.garvolio.oops.plaza.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.plaza.pojo.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 用户排行榜
 */
public final class UserRankViewHolder extends BaseViewHolder implements View.OnClickListener {
  private SimpleDraweeView avatarView;
  private TextView nameView;
  private TextView valueView;
  private ImageView indicatorImage;
  private TextView indicatorText;
  private ImageView rankImage;
  private TextView rankText;

  /**
   * Last bound user; the click handler reads it, so bindData must have run before any click.
   */
  private UserInfo user;

  public UserRankViewHolder(View itemView) {
    super(itemView);
    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.userAvatar);
    nameView = (TextView) itemView.findViewById(R.id.userName);
    valueView = (TextView) itemView.findViewById(R.id.userVal);
    indicatorImage = (ImageView) itemView.findViewById(R.id.keyIndicateByImage);
    indicatorText = (TextView) itemView.findViewById(R.id.keyIndicateByText);
    rankImage = (ImageView) itemView.findViewById(R.id.ranklistNumberByImg);
    rankText = (TextView) itemView.findViewById(R.id.ranklistNumberByText);
    itemView.setOnClickListener(new DelegatingClickListener(this));
  }

  @Override
  public final void bindData(Object data, int position) {
    // Anything other than a non-null Object[] leaves the row as it was.
    if (null != data && data instanceof Object[]) {
      Object[] objs = (Object[]) data;
      // Element 0 must be an Integer and element 1 a UserInfo.
      int type = (int) objs[0];
      user = (UserInfo) objs[1];
      ImageLoader.displayFileAuto(avatarView, user.avatar);
      nameView.setText(user.nick);
      valueView.setText(String.valueOf(user.val));
      // ranklistNumber is zero-based: 0 to 2 show a top icon, later ranks show text one higher, so
      // 3 shows "4".
      if (user.ranklistNumber <= 2) {
        // Both rank views are set each time because holders are reused across rows with different
        // ranks.
        rankText.setVisibility(View.GONE);
        rankImage.setVisibility(View.VISIBLE);
        rankImage.setImageResource(CommonUtils.getRankTopIcon(user.ranklistNumber));
      } else {
        rankImage.setVisibility(View.GONE);
        rankText.setVisibility(View.VISIBLE);
        rankText.setText(String.valueOf(user.ranklistNumber + 1));
      }
      // Types 0 and 2 label coins with an icon, 1 labels posts with no icon, 3 labels cakes; any
      // other type keeps whatever label and icon a reused row had before.
      switch (type) {
        case 0:
        case 2:
          indicatorImage.setVisibility(View.VISIBLE);
          indicatorText.setText("偶币: ");
          indicatorImage.setBackgroundResource(R.drawable.oopscoin_s);
          break;
        case 1:
          indicatorImage.setVisibility(View.GONE);
          indicatorText.setText("发帖: ");
          break;
        case 3:
          indicatorImage.setVisibility(View.VISIBLE);
          indicatorText.setText("蛋糕: ");
          indicatorImage.setBackgroundResource(R.drawable.cake_s);
          break;
      }
    }
  }

  @Override
  public final void onClick(View v) {
    AppNavigator.openMineStudio(itemView.getContext(), user.uid);
  }
}
