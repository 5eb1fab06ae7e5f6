/*
 * Card view for one group activity (GActivity). initViews looks up the child views of
 * group_activity_content_view and reads the current uid once. It also tilts the status label,
 * makes a private copy of the tag background and sizes the banner image to the screen width.
 * bindActivity then copies the activity's texts into the views, colours the type tag by its name
 * and loads the banner and avatar images. It also shows or hides the team badge and level icon and
 * tints the status background. bindActivity uses the fields that initViews assigns, so initViews
 * must have run before any bind.
 */
package com.garvolio.oops.group.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.postandnews.pojo.GActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 团活动View帖子(类似)
 */
 
public class GroupActivityContentView extends CustomBaseViewRelative{

	/** 活动状态 */
	protected TextView statusText;
	/** 活动标题 */
	protected TextView titleText;
	/** 活动数量 */
	protected TextView awardNumText;
	/** 活动结束时间 */
	protected TextView activityTimeText;
	/**
	 * Overwritten from activity_id on each non-null bind; protected, so subclasses can read the id
	 * of the activity shown.
	 */
	protected int activityId;
	private SimpleDraweeView userIcon;
	private GroupBadge designationBadge;
	private SimpleDraweeView userLevelIcon;
	private ImageView statusBackground;
	private TextView userNameText;
	private TextView displayTimeText;
	/**
	 * Read only once in initViews, so it keeps the uid of the account logged in when the view was
	 * initialised, even if the account changes later.
	 */
	protected int myUid;
	private TextView activityTagText;
	private SimpleDraweeView activityIcon;
	/**
	 * A mutated copy of the resource drawable, so calling setColor on it on each bind does not
	 * change other users of bg_group_tag_activity.
	 */
	private GradientDrawable tagBackground;

	public GroupActivityContentView(Context context) {
		super(context);
	}

	public GroupActivityContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_activity_content_view;
	}

	@Override
	protected final void initViews() {
		statusText = (TextView) findViewById(R.id.txt_state);
		titleText = (TextView) findViewById(R.id.txt_activity_name);
		awardNumText = (TextView) findViewById(R.id.txt_award_num);
		activityTimeText = (TextView) findViewById(R.id.txt_activity_time_s);
		userIcon = (SimpleDraweeView) findViewById(R.id.sdv_user_icon);
		designationBadge = (GroupBadge) findViewById(R.id.txt_designation);
		userLevelIcon = (SimpleDraweeView) findViewById(R.id.user_level);
		statusBackground = (ImageView) findViewById(R.id.txt_state_bg);
		userNameText = (TextView) findViewById(R.id.txt_user_name);
		displayTimeText = (TextView) findViewById(R.id.txt_time);
		activityTagText = (TextView) findViewById(R.id.txt_activity_tag);
		activityIcon = (SimpleDraweeView) findViewById(R.id.img_activity_icon);
		myUid = AccountManager.getInstance().getUid();
		
		// Rotates the status label 20 degrees and shifts it down by 4dp.
		com.nineoldandroids.view.ViewHelper.setRotation(statusText, 20.0F);
		com.nineoldandroids.view.ViewHelper.setTranslationY(statusText, ScreenUtil.dpToPx(getContext(), 4.0F));
		tagBackground = (GradientDrawable) getResources().getDrawable(R.drawable.bg_group_tag_activity).mutate();


		// The banner fills the screen width minus 14dp on each side, at a 2:1 ratio; e.g. a 1080px
		// screen at density 3 gives 1080 - 42*2 = 996px wide and 498px high.
		int width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getContext(), 14.0F) * 2;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activityIcon.getLayoutParams();
		lp.width = width;
		lp.height = width / 2;
	}

	/**
	 * A null activity leaves every view as it was. Any exception is caught and printed, so a
	 * failure partway through leaves the earlier views updated and the later ones showing their
	 * previous values.
	 */
	public final void bindActivity(GActivity activity) {
		try {
		if (activity != null) {
			this.activityId = activity.activity_id ;
			statusText.setText(activity.activity_status_name);
			titleText.setText(activity.activity_title);
			awardNumText.setText("数量:" + activity.activity_award_num + "个");
			activityTimeText.setText("活动截止日期:" + activity.activity_end);
			
			// A blank type name hides the tag with INVISIBLE rather than GONE, so it still takes
			// up its space in the layout.
			if (StringUtils.isBlank(activity.activity_type_name)) {
				activityTagText.setVisibility(View.INVISIBLE);
			} else {
				activityTagText.setVisibility(View.VISIBLE);
				activityTagText.setText(activity.activity_type_name);
				// Pink is the default, so any type name not listed below also gets pink, the same
				// colour as "普通".
				int color = getResources().getColor(R.color.group_activity_pink);
				String type = activity.activity_type_name;
				if ("普通".equals(type)) {
					color = getResources().getColor(R.color.group_activity_pink);
				} else if ("秒抢".equals(type)) {
					color = getResources().getColor(R.color.group_activity_purple);
				} else if ("抽奖".equals(type)) {
					color = getResources().getColor(R.color.group_activity_red);
				} else if ("购票".equals(type)) {
					color = getResources().getColor(R.color.group_activity_yellow);
				} else if ("应援".equals(type)) {
					color = getResources().getColor(R.color.group_activity_blue);
				} else if ("商品".equals(type)) {
					color = getResources().getColor(R.color.group_activity_cyan);
				}
				// The colour is set on the single shared tagBackground instance, so each bind
				// recolours the same drawable the tag already shows.
				tagBackground.setColor(color);
				activityTagText.setBackgroundDrawable(tagBackground);
			}
			
			// Passes the icon's current measured width and height, which are zero until the view
			// has been laid out.
			ImageLoader.displayFileWithSize(activityIcon, activityIcon.getWidth(), activityIcon.getHeight(), activity.list_img);
			ImageLoader.displayFileAuto(userIcon, activity.userPic);

			// The badge appears only when teamType is non-blank; GroupBadge.bindBadge shows only
			// the first code in the comma-separated teamType and teamName lists.
			if (StringUtils.isNotBlank(activity.teamType)) {
				designationBadge.setVisibility(View.VISIBLE);
				designationBadge.bindBadge(activity.teamType, activity.teamName);
			} else {
				designationBadge.setVisibility(View.GONE);
			}
			// Level 0 hides the level icon; any other value, negative ones included, is passed to
			// getUserLevelDrawable.
			if (activity.level != 0) {
				userLevelIcon.setVisibility(View.VISIBLE);
				userLevelIcon.setBackgroundResource(CommonUtils.getUserLevelDrawable(activity.level));
			} else {
				userLevelIcon.setVisibility(View.GONE);
			}

			userNameText.setText(activity.userName);
			userNameText.setTextColor(CommonUtils.getUserNameColorByType(activity.userType));
			// setCompoundDrawables draws a drawable only if its bounds are already set, so the
			// star drawable must come back with bounds.
			userNameText.setCompoundDrawables(CommonUtils.getUserStarDrawableByType(activity.userType), null, null, null);

			// A status number of 1 tints with fans_7 and any other value with fans_10_60_alpha.
			// SRC_IN keeps the image's shape and alpha but replaces its colour.
			statusBackground.setColorFilter(context.getResources().getColor(activity.activity_status_num == 1 ? R.color.fans_7 : R.color.fans_10_60_alpha), PorterDuff.Mode.SRC_IN);

			displayTimeText.setText(activity.displayTime);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
