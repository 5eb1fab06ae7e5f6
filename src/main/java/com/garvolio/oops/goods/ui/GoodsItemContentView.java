/*
 * Item view for one goods entry in a list. initViews finds the child views, colors the tag
 * background and sizes the cover image to a 2:1 box across the screen. bindData copies a
 * GoodsListItem's fields into those views. initViews must have run before bindData, which reads
 * every view field it sets. Protected fields are open to subclasses, which can also override
 * getLayoutId.
 */
package com.garvolio.oops.goods.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.goods.model.GoodsListItem;
import com.garvolio.oops.group.widget.GroupBadge;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.facebook.drawee.view.SimpleDraweeView;

public class GoodsItemContentView extends CustomBaseViewRelative {

  protected TextView nameText;
  protected TextView tagText;
  protected TextView raisedMoneyText;
  protected TextView userNumText;
  protected TextView expireTimeText;
  /**
   * Uid of the logged-in account, read once in initViews and kept for subclasses.
   */
  protected int currentUserId;
  private GroupBadge groupBadge;
  private TextView userNameText;
  private TextView timeText;
  private SimpleDraweeView raiseIconView;
  private SimpleDraweeView userIconView;
  private SimpleDraweeView userLevelView;
  private SimpleDraweeView stateImageView;

  public GoodsItemContentView(Context context) {
    super(context);
  }

  public GoodsItemContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.raise_fund_goods_group_post_view;
  }

  @Override
  protected final void initViews() {
    nameText = (TextView)findViewById(R.id.txt_goods_name);
    tagText = (TextView)findViewById(R.id.txt_goods_tag);
    raisedMoneyText = (TextView)findViewById(R.id.txt_raised_money);
    userNumText = (TextView)findViewById(R.id.txt_user_num);
    expireTimeText = (TextView)findViewById(R.id.txt_expire_time_s);
    userIconView = (SimpleDraweeView)this.findViewById(R.id.sdv_user_icon);
    groupBadge = (GroupBadge)findViewById(R.id.txt_designation);
    userNameText = (TextView)findViewById(R.id.txt_user_name);
    timeText = (TextView)findViewById(R.id.txt_time);
    this.raiseIconView = (SimpleDraweeView)findViewById(R.id.img_raise_icon);
    this.stateImageView =
    (SimpleDraweeView)this.findViewById(R.id.sdv_state_img);
    this.userLevelView = ((SimpleDraweeView)this.findViewById(R.id.user_level));

    //标签背景
    GradientDrawable myGrad =
    (GradientDrawable) getResources().getDrawable(R.drawable.bg_group_tag_activity).mutate();
    // mutate() gives this view its own copy of the drawable state, so recoloring it does not
    // change other views that use bg_group_tag_activity.
    myGrad.setColor(getResources().getColor(R.color.group_activity_cyan));
    tagText.setBackgroundDrawable(myGrad);

    currentUserId = AccountManager.getInstance().getUid();

    int screenWidth = ScreenUtil.getScreenWidth();

    // 左右两边各 14dp 的 padding
    int width = screenWidth - 2 * ScreenUtil.dpToPx(getContext(), 14.0F);

    // The cover spans the screen width minus 14dp on each side, at half that height; on a 1080px
    // screen where 14dp is 42px, that is 996 by 498 pixels.
    RelativeLayout.LayoutParams headerImageParams =
    (RelativeLayout.LayoutParams)raiseIconView.getLayoutParams();
    headerImageParams.width = width;
    headerImageParams.height = width / 2;
  }

  public final void bindData(GoodsListItem gii) {
    try{
      // A null item leaves the view unchanged; any exception is printed and stops binding, so
      // fields after the failing call keep values from an earlier bind.
      if (gii != null) {
        nameText.setText(gii.name);
        userNumText.setText("已售： " + CountFormatter.formatCount(gii.saleQuantity).toString());
        expireTimeText.setText("结束:  " + gii.deadline);
        ImageLoader.displayFileAuto(userIconView, gii.userPic);
        // The cover is requested at the view's current laid-out size, not at the layout params set
        // in initViews.
        ImageLoader.displayFileWithSize(raiseIconView,raiseIconView.getWidth(),raiseIconView.getHeight(), gii
        .imageList);
        ImageLoader.displayFileAuto(this.stateImageView, gii.statusImage);
        // The group badge shows only when teamType is non-blank, and the level icon only when
        // level is not 0.
        if (StringUtils.isNotBlank(gii.teamType)) {
          groupBadge.setVisibility(View.VISIBLE);
          groupBadge.bindBadge(gii.teamType, gii.teamName);
        } else {
          groupBadge.setVisibility(View.GONE);
        }
        if (gii.level != 0) {
          userLevelView.setVisibility(View.VISIBLE);
          userLevelView.setBackgroundResource(
          CommonUtils.getUserLevelDrawable(gii.level));
        } else {
          userLevelView.setVisibility(View.GONE);
        }
        raisedMoneyText.setText(gii.price);
        userNameText.setText(gii.userName);
        // userType picks both the name color and the drawable placed to the left of the name.
        userNameText.setTextColor(
        CommonUtils.getUserNameColorByType(gii.userType));
        userNameText.setCompoundDrawables(
        CommonUtils.getUserStarDrawableByType(gii.userType),
        null, null, null);

        timeText.setText(gii.displayTime);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }
}
