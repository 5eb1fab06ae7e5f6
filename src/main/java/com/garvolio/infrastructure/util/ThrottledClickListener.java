/*
 * Filters clicks per listener instance: the first click passes, then further clicks are ignored
 * until more than 1000 ms of elapsed realtime have passed since the last accepted one.
 */
package com.garvolio.infrastructure.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 限制连续点击事件
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private int intervalMillis = 1000;

    @Override
    public void onClick(View v) {
        // Zero marks that no click has been accepted yet, so the first click always passes.
        if (lastClickTime == 0) {
            lastClickTime = SystemClock.elapsedRealtime();
            onThrottledClick(v);
        } else {
            long currentTime = SystemClock.elapsedRealtime();
            long timeInterval = currentTime - lastClickTime;
            if (timeInterval > intervalMillis) {
                lastClickTime = currentTime;
                onThrottledClick(v);
            }
        }
    }

    public abstract void onThrottledClick(View v);

}
