package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager that lets a wrap_content RecyclerView (e.g. inside a ScrollView) take the
 * height of all its items: auto-measure lays out every child when measuring.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
