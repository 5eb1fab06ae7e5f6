/*
 * A RecyclerView that gets a vertical LinearLayoutManager only when built from XML with
 * attributes; the other two constructors leave the layout manager unset.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VerticalRecyclerView extends RecyclerView {

    public VerticalRecyclerView(Context context) {
        super(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        // 1 is LinearLayoutManager.VERTICAL.
        mLayoutManager.setOrientation(1);
        setLayoutManager(mLayoutManager);
    }
}
