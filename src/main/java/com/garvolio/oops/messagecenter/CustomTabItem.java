package com.garvolio.oops.messagecenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab view of the message center: a title with a round count badge beside it. The badge is hidden
 * until setCountVisible(true).
 */
public class CustomTabItem extends LinearLayout {
    private final TextView titleText;
    private final TextView countText;

    public CustomTabItem(Context context) {
        this(context, null);
    }

    public CustomTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.parseColor("#f63746"));
        countText.setBackgroundDrawable(badge);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        countText.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        countText.setVisibility(View.GONE);
        addView(countText, lp);
    }

    public void setTabTitle(CharSequence title) {
        titleText.setText(title);
    }

    public CharSequence getTabTitle() {
        return titleText.getText();
    }

    public void setCountVisible(boolean visible) {
        countText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Counts above 99 are shown as 99+. */
    public void setTxtCount(int count) {
        countText.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public CharSequence getTxtCount() {
        return countText.getText();
    }
}
