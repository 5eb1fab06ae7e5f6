/*
 * Header view for a group's intro page that fills the logo, level badge, name and four counters
 * from a BasicGroupInfo. initViews finds the child views in the layout named by getLayoutId and
 * puts a double-tap handler on the name. That handler shows a toast with the group id stored by
 * the latest setData call. setData and setHeaderIconClicker use the views found in initViews, so
 * they only take effect once it has run.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.widget.BaseView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class GroupIntroHeaderView extends BaseView {
    private SimpleDraweeView iconView;
    private SimpleDraweeView levelView;
    private TextView nameView;
    private TextView memberCountView;
    private TextView activeCountView;
    private TextView postCountView;
    private TextView fundCountView;
    private int groupId;

    public GroupIntroHeaderView(Context context) {
        super(context);
    }

    public GroupIntroHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_intro_header;
    }

    @Override
    public final void initViews() {
        iconView = (SimpleDraweeView) findViewById(R.id.imgGroupIcon);
        levelView = (SimpleDraweeView) findViewById(R.id.imgGroupLevel);
        nameView = (TextView) findViewById(R.id.txtGroupName);
        memberCountView = (TextView) findViewById(R.id.txtMemberCount);
        activeCountView = (TextView) findViewById(R.id.txtActiveCount);
        postCountView = (TextView) findViewById(R.id.txtPostCount);
        fundCountView = (TextView) findViewById(R.id.txtFundCount);
        // Every touch on the name is passed to the GestureDetector and consumed, because true is
        // always returned. Only a double tap has a visible effect.
        nameView.setOnTouchListener(new OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    ToastBuilder.with(getContext()).setText("团ID: " + groupId).show();
                    return true;
                }
            });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The listener is ignored when the icon view has not been found yet.
     */
    public void setHeaderIconClicker(OnClickListener listener) {
        if (iconView != null) {
            iconView.setOnClickListener(listener);
        }
    }

    private long lastTapTime = 0;

    public void setData(BasicGroupInfo data) {
        // Null data leaves whatever the header showed before unchanged.
        if (data != null) {
            groupId = data.gid;
            ImageLoader.displayFileAuto(iconView, data.group_logo);
            levelView.setBackgroundResource(CommonUtils.getGroupLevelDrawable(data.level));
            nameView.setText(data.group_name);
            // A positive resource id from getBadgeIcon is drawn left of the name as a 17 dp
            // square. setCompoundDrawables needs these explicit bounds. Otherwise any earlier
            // badge is cleared, which matters when the header is filled again for another group.
            int badgeType = CommonUtils.getBadgeIcon(data.group_type);
            if (badgeType > 0) {
                Drawable drawable = getResources().getDrawable(badgeType);
                int length = ScreenUtil.dpToPx(getContext(), 17.0F);
                drawable.setBounds(0, 0, length, length);
                nameView.setCompoundDrawables(drawable, null, null, null);
            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }
            // The counts arrive as strings; a blank value shows "0", and anything else is parsed
            // as an int and passed through CountFormatter. The fund count on the next lines is
            // shown as its plain value without formatting.
            activeCountView.setText(StringUtils.isNotBlank(data.active_count) ? CountFormatter.formatCount(Integer.parseInt(data.active_count)) : "0");
            postCountView.setText(StringUtils.isNotBlank(data.post_count) ? CountFormatter.formatCount(Integer.parseInt(data.post_count)) : "0");
            fundCountView.setText(String.valueOf(data.group_fund));
            memberCountView.setText(StringUtils.isNotBlank(data.member_count) ? CountFormatter.formatCount(Integer.parseInt(data.member_count)) : "0");
        }
    }

}
