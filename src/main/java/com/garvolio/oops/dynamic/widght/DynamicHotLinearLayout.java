/*
 * A horizontal LinearLayout whose children are centred horizontally. All three constructors end by
 * calling initView, which sets the gravity and orientation and creates an empty items list.
 */
package com.garvolio.oops.dynamic.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DynamicHotLinearLayout extends LinearLayout {
    private ArrayList<Object> items;

    public DynamicHotLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public DynamicHotLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public DynamicHotLinearLayout(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Runs after super has applied any XML attributes, so it overrides any gravity or orientation
     * set in layout XML.
     */
    private void initView() {
        this.items = new ArrayList<Object>();
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }
}
