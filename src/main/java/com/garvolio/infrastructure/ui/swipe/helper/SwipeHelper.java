package com.garvolio.infrastructure.ui.swipe.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.garvolio.infrastructure.ui.swipe.controler.SwipeBackLayout;

/**
 * Gives an activity a SwipeBackLayout: call onActivityCreate from onCreate and onPostCreate from
 * onPostCreate.
 */
public class SwipeHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window shows through where the content has been dragged away, so its background is made
     * transparent; the content gets its own background instead.
     */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
