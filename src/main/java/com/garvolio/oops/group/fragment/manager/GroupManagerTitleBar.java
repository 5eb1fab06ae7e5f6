/*
 * Custom title bar for group management screens: a left back image, a title, a divider line and an
 * optional right-side text. findViews caches the child views from group_manager_toolbar_layout,
 * and every setter acts on those cached fields, so setters work only after findViews has run. A
 * tap on the left image closes the surrounding MasterThemeContext when the context is one;
 * otherwise it calls onBackPressed on an Activity context.
 */
package com.garvolio.oops.group.fragment.manager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.ui.widget.BaseView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

/**
 * 群管理自定义TitleBar
 */
public class GroupManagerTitleBar extends BaseView implements View.OnClickListener {

    private View titleBarLayout;
       private ImageView leftImageView;
    private TextView titleView;
    private View lineView;
    private TextView rightTextView;
     private ImageView rightImageView;

    public GroupManagerTitleBar(Context context) {
        super(context);
    }
    public GroupManagerTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_manager_toolbar_layout;
    }

    @Override
    public final void findViews() {
        titleBarLayout=findViewById(R.id.titleBarLayout);
        leftImageView = (ImageView) findViewById(R.id.leftImg);
        // Only the left image is wired to this view's onClick; the right text gets its listener
        // from setRightText.
        leftImageView.setOnClickListener(new DelegatingClickListener(this));

        titleView = (TextView) findViewById(R.id.title);
        lineView = findViewById(R.id.line);
        rightTextView = (TextView) findViewById(R.id.rightText);
        rightImageView = (ImageView) findViewById(R.id.rightImg);
    }

    public void setTitleBarBgColor(int color){
        titleBarLayout.setBackgroundColor(color);
    }

    /**
     * 设置title文字
     * @param title
     */
    public void setTitleText(String title) {
        // Null or blank titles are ignored, so the previously shown title text stays.
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        }
    }
    /**
     * 设置title文字的大小
     * @param dp
     */
    public void setTitleSize(float dp) {
        // TextView.setTextSize(float) interprets the value as scaled pixels (sp), whatever the
        // parameter name says.
        titleView.setTextSize(dp);
    }
    /**
     * 设置titleTextView的颜色
     */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }
    /**
     * 设置rightTextView的颜色
     * @param color
     */
    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }
    /**
     * 设置rightTextView的大小
     * @param dp
     */
    public void setRightTextSize(float dp) {
        rightTextView.setTextSize(dp);
    }
    /**
     * 设置左侧返回键是否显示
     * @param visibility
     */
    public void setLeftImgVisible(int visibility) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        leftImageView.setVisibility(visibility);
    }
    /**
     * 设置分割线是否显示
     * @param visibility
     */
    public void setLineVisible(int visibility) {
         lineView.setVisibility(visibility);
    }
    /**
     * 设置title右侧的文字
     */
    public final void setRightText(String text, View.OnClickListener onClickListener) {
        rightTextView.setText(text);
        // Calling this always makes the right text visible; a null listener leaves any earlier
        // listener in place.
        rightTextView.setVisibility(VISIBLE);
        if (null != onClickListener){
            rightTextView.setOnClickListener(new DelegatingClickListener(onClickListener));
        }
    }
    public View getRightText() {
        if (rightTextView != null) {
            return rightTextView;
        }
        return null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                // MasterThemeContext is checked before Activity; a context that is neither makes
                // the tap do nothing.
                if (getContext() instanceof MasterThemeContext) {
                    ((MasterThemeContext) getContext()).close();

                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
