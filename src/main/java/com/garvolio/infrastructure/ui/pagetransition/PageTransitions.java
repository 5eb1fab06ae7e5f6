package com.garvolio.infrastructure.ui.pagetransition;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The shared page transitions.
 */
public final class PageTransitions {

    /**
     * The new page slides in over the old one, which moves left at a third of the speed and dims a
     * little.
     */
    public static final PageTransition BACKGROUND_SLIDE = new PageTransition() {
        @Override
        public void animate(View page, float position, boolean enter) {
            if (position < 0) {
                int width = page.getWidth();
                ViewHelper.setTranslationX(page, -position * width * 2 / 3f);
                ViewHelper.setAlpha(page, 1 + position * 0.3f);
            }
        }
    };

    /**
     * The new page slides in over the old one, which stays in place and shrinks.
     */
    public static final PageTransition SCALE = new PageTransition() {
        @Override
        public void animate(View page, float position, boolean enter) {
            if (position < 0) {
                float scale = 1 + position * 0.15f;
                ViewHelper.setTranslationX(page, -position * page.getWidth());
                ViewHelper.setScaleX(page, scale);
                ViewHelper.setScaleY(page, scale);
            }
        }
    };

    private PageTransitions() {
    }
}
