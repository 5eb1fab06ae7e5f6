/*
 * Shows a wrapping row of small centred text labels, one per LuckyFloor, each given a background
 * colour that depends on whether the floor belongs to a lucky user. Colours and dp sizes are
 * resolved into pixel fields once, at construction, and every setFloors call reuses them.
 */
package com.garvolio.oops.postandnews.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.pojo.LuckyFloor;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class LuckyFloorsLayout extends FlowLayout {
    public LuckyFloorsLayout(Context context) {
        super(context);
        initStyles();
    }

    public LuckyFloorsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyles();
    }

    public LuckyFloorsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyles();
    }
    /**
     * Filled by initStyles from every constructor; being public, callers can change them, and
     * setFloors reads the current values each time it builds labels.
     */
    public int luckyColor;
    public int normalColor;
    public int textColor;
    public int minFloorWidth;
    public int topMargin;
    public int leftMargin;
    public int cornerRadius;
    private void initStyles() {
        luckyColor = getResources().getColor(R.color.fans_2);
        normalColor = getResources().getColor(R.color.fans_10_40_alpha);
        textColor = getResources().getColor(R.color.fans_13);
        minFloorWidth = ScreenUtil.dpToPx(getContext(),40.0F);
        topMargin = ScreenUtil.dpToPx(getContext(),10.0F);
        leftMargin = ScreenUtil.dpToPx(getContext(),8.0F);
        cornerRadius = ScreenUtil.dpToPx(getContext(),13.0F);
    }

    public final void setFloors(List<LuckyFloor> floors) {
        // Old labels are cleared on every call, so a null or empty list leaves the layout empty.
        removeAllViewsInLayout();
        if (floors!=null) {
            int count = floors.size();
            if (count>0) {
                for (int index = 0; index < count; ++index) {
                    LuckyFloor floor = floors.get(index);
                    TextView textView = new TextView(this.getContext());
                    textView.setTextSize(11.0F);
                    textView.setTextColor(textColor);
                    textView.setText(floor.content);
                    textView.setGravity(Gravity.CENTER);


                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    params.topMargin = topMargin;
                    // Only the first label sits flush left: with three floors the left margins are
                    // 0, 8dp and 8dp, and each label gets a 10dp top margin.
                    params.leftMargin = (index == 0)?(0):(leftMargin);
                    textView.setLayoutParams(params);

                    boolean isLuckyUser = floor.isLuckyUser;
                    // mutate gives this label its own drawable state, so setting its colour does
                    // not recolour other views that use the same background resource.
                    GradientDrawable selector = (GradientDrawable)getResources().getDrawable(R.drawable.bg_lucky_user).mutate();
                    selector.setColor(isLuckyUser ? (luckyColor) : (normalColor));
                    textView.setBackgroundDrawable(selector);
                    addView(textView);

                }
                requestLayout();
                return;
            }
        }
        requestLayout();
    }

}
