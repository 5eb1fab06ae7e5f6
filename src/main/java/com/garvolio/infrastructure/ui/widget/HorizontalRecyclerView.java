/*
 * Lays items out in a single horizontal row by installing a horizontal LinearLayoutManager from
 * every constructor.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 水平滚动的RecyclerView，默认是垂直滚动的
 */
public class HorizontalRecyclerView extends RecyclerView {
    public HorizontalRecyclerView(Context context) {
        super(context);
        setupLayoutManager(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutManager(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayoutManager(context);
    }

    /**
     * 布局管理
     */
    private void setupLayoutManager(Context context) {
        // Runs after the superclass constructor, so the horizontal manager is in place before
        // callers set an adapter; a later setLayoutManager call replaces it.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
    }

}
