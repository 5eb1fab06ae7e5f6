package com.garvolio.infrastructure.ui.pagetransition;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The new page rises from the bottom over the old one, which stays where it is.
 */
public class SlideVerticalTransition implements PageTransition {

    @Override
    public void animate(View page, float position, boolean enter) {
        // Cancel the pager's horizontal movement, so only the vertical slide is seen.
        ViewHelper.setTranslationX(page, -position * page.getWidth());
        if (position > 0) {
            ViewHelper.setTranslationY(page, position * page.getHeight());
        }
    }
}
