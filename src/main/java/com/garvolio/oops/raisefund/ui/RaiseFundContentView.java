/*
 * A card for one fundraising post. initViews looks up the child views, records the current user
 * id, styles the tag and the status label and sets the raise image to a 2:1 size. bindInfo then
 * fills these views from a RaiseFundInfo. bindInfo relies on the view fields that initViews
 * assigns, and because it catches every exception, a failure can leave a card that is only partly
 * filled.
 */
package com.garvolio.oops.raisefund.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.widget.GroupBadge;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class RaiseFundContentView extends CustomBaseViewRelative {
    /**
     * Set from rid on each bindInfo call. Like the other protected fields, it is visible to
     * subclasses.
     */
    protected int raiseId;
    protected TextView statusText;
    protected TextView nameText;
    protected TextView percentText;
    protected TextView expireTimeText;
    protected TextView tagText;
    protected ProgressBar progressBar;
    protected TextView moneyText;
    /**
     * Read once in initViews, so later status texts still compare against the user who was logged
     * in when the card was built.
     */
    protected int userId;
    protected TextView userNumText;
    private SimpleDraweeView userIcon;
    private SimpleDraweeView raiseIcon;
    private SimpleDraweeView userLevelIcon;
    private TextView userNameText;
    private TextView timeText;
    private ImageView stateBg;
    private GroupBadge teamBadge;

    public RaiseFundContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RaiseFundContentView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_group_post_view;
    }

    @Override
    protected final void initViews() {
        statusText = (TextView) this.findViewById(R.id.txt_state);
        nameText = (TextView) this.findViewById(R.id.txt_raise_name);
        tagText = (TextView) this.findViewById(R.id.txt_raise_tag);
        moneyText = (TextView) this.findViewById(R.id.txt_raised_money);
        percentText = (TextView) this.findViewById(R.id.txt_percent_money);
        userNumText = (TextView) this.findViewById(R.id.txt_user_num);
        expireTimeText = (TextView) this.findViewById(R.id.txt_expire_time_s);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        userIcon = (SimpleDraweeView) this.findViewById(R.id.sdv_user_icon);
        teamBadge = (GroupBadge) this.findViewById(R.id.txt_designation);
        stateBg = (ImageView) this.findViewById(R.id.txt_state_bg);
        userNameText = (TextView) this.findViewById(R.id.txt_user_name);
        timeText = (TextView) this.findViewById(R.id.txt_time);
        raiseIcon = (SimpleDraweeView) this.findViewById(R.id.img_raise_icon);
        userLevelIcon = (SimpleDraweeView) this.findViewById(R.id.user_level);
        userId = AccountManager.getInstance().getUid();
        // mutate() gives this view its own copy of the drawable's state, so changing the colour
        // does not recolour other views that use the same resource.
        GradientDrawable tagGradient = (GradientDrawable) getResources().getDrawable(R.drawable.bg_group_tag_activity).mutate();
        tagGradient.setColor(getResources().getColor(R.color.group_activity_blue));
        tagText.setBackgroundDrawable(tagGradient);
        // The status label is turned 20 degrees and moved down by 4 dp.
        com.nineoldandroids.view.ViewHelper.setRotation(statusText, 20f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(statusText, ScreenUtil.dpToPx(getContext(), 4));

        // The width is the screen minus 14 dp on each side, and the height is half that. For
        // example, on a 1080 px screen at density 3 this gives 1080 − 84 = 996 px by 498 px.
        int iconWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getContext(), 7 + 7) * 2;
        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) raiseIcon.getLayoutParams();
        iconLp.width = iconWidth;
        iconLp.height = iconWidth / 2;
    }

    public final void bindInfo(RaiseFundInfo raiseFundInfo) {
        try {
            if (raiseFundInfo != null) {
                this.raiseId = raiseFundInfo.rid;
                // The status text depends on the post's status, its raiser uid and the user id
                // recorded in initViews.
                statusText.setText(CommonUtils.getRaiseFundStateText(raiseFundInfo.status, raiseFundInfo.raiserUid, userId));
                nameText.setText(raiseFundInfo.title);

                percentText.setText(String.valueOf(raiseFundInfo.percentMoney) + "%");
                userNumText.setText("参与人数:" + CountFormatter.formatCount(raiseFundInfo.userNum).toString() + "人");
                // Uses the expireTime from RaiseFundCreate, not expireTimeStamp or expireDays.
                expireTimeText.setText("结束:" + raiseFundInfo.expireTime);
                progressBar.setMax(100);
                progressBar.setProgress((int) raiseFundInfo.percentMoney);
                // Before the first layout pass, both values are 0 when passed to
                // displayFileWithSize.
                int width = raiseIcon.getWidth();
                int height = raiseIcon.getHeight();
                ImageLoader.displayFileAuto(userIcon, raiseFundInfo.userPic);
                ImageLoader.displayFileWithSize(raiseIcon, width, height, raiseFundInfo.raisePic);
                // A blank teamType hides the badge, and a filled one shows it with the team name.
                if (StringUtils.isNotBlank(raiseFundInfo.teamType)) {
                    teamBadge.setVisibility(View.VISIBLE);
                    teamBadge.bindBadge(raiseFundInfo.teamType, raiseFundInfo.teamName);
                } else {
                    teamBadge.setVisibility(View.GONE);
                }
                // Level 0 hides the level icon, and any other level shows the drawable mapped to
                // it.
                if (raiseFundInfo.level != 0) {
                    userLevelIcon.setVisibility(View.VISIBLE);
                    userLevelIcon.setBackgroundResource(CommonUtils.getUserLevelDrawable(raiseFundInfo.level));
                } else {
                    userLevelIcon.setVisibility(View.GONE);
                }

                // Both amounts are in hundredths and rounded to whole units in the default locale,
                // so 12345 and 150000 give "123 / 1500".
                String progressStr = String.format("%.0f", raiseFundInfo.raisedMoney / 100f) + " / " + String.format("%.0f", raiseFundInfo.needMoney / 100f);
                moneyText.setText(progressStr);
                userNameText.setText(raiseFundInfo.userName);
                userNameText.setTextColor(CommonUtils.getUserNameColorByType(raiseFundInfo.userType));

                Drawable starDrawable = CommonUtils.getUserStarDrawableByType(raiseFundInfo.userType);
                // setCompoundDrawables draws the star only within bounds already set on the
                // drawable, and a null drawable leaves no star.
                userNameText.setCompoundDrawables(starDrawable, null, null, null);

                int colorId = CommonUtils.getFansTextColor(raiseFundInfo.status);
                // SRC_IN tints the state background with the colour chosen for the status and
                // keeps the image's shape.
                stateBg.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);

                timeText.setText(raiseFundInfo.displayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
