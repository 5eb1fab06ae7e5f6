/*
 * Swipe activity base that sets edge tracking to 2 once BaseSwipeActivity.onCreate has created the
 * helper.
 */
package com.garvolio.infrastructure.ui.base;

import android.os.Bundle;

public abstract class BaseRightSwipeActivity extends BaseSwipeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(2);
    }
}
