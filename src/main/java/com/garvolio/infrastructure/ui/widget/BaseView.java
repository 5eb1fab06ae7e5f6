package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of the compound views: inflates getLayoutId() into itself on construction. The
 * findViews()/initViews() hooks run from onFinishInflate, i.e. after the subclass constructor has
 * read its attributes; a view built in code calls them itself.
 */
public abstract class BaseView extends FrameLayout {

    protected Context context;

    public BaseView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
    }

    public abstract int getLayoutId();

    public void findViews() {
    }

    public void initViews() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initViews();
    }
}
