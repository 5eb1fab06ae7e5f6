/*
 * Adapts an ordinary click listener to the throttled base class, forwarding only the clicks the
 * base lets through.
 */
package com.garvolio.infrastructure.util;

import android.view.View;

/**
 * 把限流后的点击事件转交给指定的监听器
 */
public final class DelegatingClickListener extends ThrottledClickListener {

    private final View.OnClickListener listener;

    public DelegatingClickListener(View.OnClickListener onClickListener) {
        listener = onClickListener;
    }

    @Override
    public final void onThrottledClick(View v) {
        // A null listener is allowed; throttled clicks are then dropped.
        if (null != listener) {
            listener.onClick(v);
        }
    }

}
