/*
 * Builds a dialog whose content drops in from above while scaling up from zero, and whose content
 * and scrim fade in over 100 ms. initAnimations creates two springs and the fade animator, and
 * startEnterAnimation starts all three 100 ms after the first layout.
 */
package com.garvolio.infrastructure.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

/**
 * 该类已封装相关动画组件
 */
public abstract class BounceDialog extends BaseReboundDialog {

    private Spring scaleSpring;
    private Spring translateSpring;
    private ValueAnimator fadeAnimator;

    @Override
    protected final void initAnimations() {
        //设置动画组件
        scaleSpring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(12, 12)).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                setScale((float) spring.getCurrentValue());
            }
        });

        translateSpring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(12, 16)).addListener(new SimpleSpringListener() {
            @Override public void onSpringUpdate(Spring spring) {
                // The start offset is half the free vertical space plus the full root height; with
                // root 1000 and content 400 this is 300 + 1000 = 1300, so the content springs from
                // -1300 to 0. The halving uses int division.
                float t = (rootHeight - contentHeight) / 2 + rootHeight;
                setTranslateY((float) spring.getCurrentValue(), -t);
            }
        });

        fadeAnimator = ObjectAnimator.ofFloat(0, 1f);
        fadeAnimator.setDuration(100);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same animated value drives both alphas, so content and scrim fade in
                // together.
                setContentAlpha((Float) animation.getAnimatedValue());
                setRootAlpha((Float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    protected final void startEnterAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeAnimator.start();
                translateSpring.setEndValue(1);
                scaleSpring.setEndValue(1);
            }
        }, 100);
    }
}
