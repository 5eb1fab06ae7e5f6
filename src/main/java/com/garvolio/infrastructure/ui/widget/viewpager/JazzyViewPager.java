package com.garvolio.infrastructure.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns its pages with a transition effect as they scroll. The adapter registers
 * each page view it creates (registerPageView), so the pager can find the view of a position
 * (findPageView) when the adapter removes it.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        Tablet
    }

    private static final float TABLET_MAX_ROTATION = 30.0f;

    private final HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new EffectTransformer());
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
        requestLayout();
    }

    /** The adapter's view for the page at position. */
    public void registerPageView(View view, int position) {
        pageViews.put(position, view);
    }

    /** The view registered for the page at position, or null. */
    public View findPageView(int position) {
        return pageViews.get(position);
    }

    private class EffectTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (effect == TransitionEffect.Tablet && position > -1 && position < 1) {
                // A page leaving to the left turns away around its right edge, one entering from
                // the right turns in around its left edge.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(TABLET_MAX_ROTATION * -position);
            } else {
                page.setRotationY(0f);
            }
        }
    }
}
