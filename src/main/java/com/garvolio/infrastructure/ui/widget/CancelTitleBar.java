/*
 * Builds a title bar from cancel_title_bar_layout with a cancel text, a title and a confirm text.
 * BaseView inflates the layout, then findViews looks up the three texts and sends cancel clicks to
 * onClick. onClick closes the page through its themed context, or presses back on the activity.
 * The setters change the texts and their visibility afterwards.
 */
package com.garvolio.infrastructure.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

/**
 * 取消/确定标题栏: a cancel text on the left (closes the page unless another listener is set on
 * it), the title in the middle and a confirm text on the right, hidden until set.
 */
public class CancelTitleBar extends BaseView implements View.OnClickListener {

    /**
     * Null until findViews has run, so every setter below needs the layout to have finished
     * inflating first.
     */
    private TextView cancelText;
    private TextView titleText;
    private TextView confirmText;

    public CancelTitleBar(Context context) {
        super(context);
    }

    public CancelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cancel_title_bar_layout;
    }

    @Override
    public final void findViews() {
        cancelText = (TextView) findViewById(R.id.cancel);
        titleText = (TextView) findViewById(com.wang.avi.R.id.title);
        confirmText = (TextView) findViewById(R.id.confirm);
        // Only the cancel text is wired here; the confirm text gets its listener from
        // setConfirmButton.
        cancelText.setOnClickListener(new DelegatingClickListener(this));
    }

    public void setTitleText(String title) {
        // A null or blank title is ignored, so the title already shown stays.
        if (StringUtils.isNotBlank(title)) {
            titleText.setText(title);
        }
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setCancelVisible(int visible) {
        cancelText.setVisibility(visible);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setConfirmTextColor(int color) {
        confirmText.setTextColor(color);
    }

    public void setConfirmVisible(int visible) {
        confirmText.setVisibility(visible);
    }

    /**
     * Shows the confirm text with the given label; clicks go to listener.
     */
    public final void setConfirmButton(String text, View.OnClickListener listener) {
        confirmText.setText(text);
        confirmText.setVisibility(View.VISIBLE);
        // Each call replaces the earlier click listener of the confirm text.
        confirmText.setOnClickListener(new DelegatingClickListener(listener));
    }

    @Override
    public void onClick(View v) {
        // Same back behaviour as TitleBar's left image.
        switch (v.getId()) {
            case R.id.cancel:
                // A page's themed context closes the page and an activity context gets a back
                // press; with any other context the click has no effect.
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
