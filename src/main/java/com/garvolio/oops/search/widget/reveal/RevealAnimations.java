/*
 * Builds a circular reveal for a view and returns it as a RevealAnimator. On Lollipop and later it
 * wraps the platform circular reveal. On earlier versions it animates the revealRadius property of
 * the view's Revealable parent through nineoldandroids and attaches a listener that tears the clip
 * down when the animation ends.
 */
package com.garvolio.oops.search.widget.reveal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Creates circular reveal animations.
 */
public final class RevealAnimations {

    /**
     * Read once when the class loads; it alone picks the native branch in createReveal.
     */
    private static final boolean SUPPORTS_CIRCULAR_REVEAL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Reveal a view using a circular expanding reveal animation.
     *
     * @param viewToReveal The view to reveal.
     * @param startRadius  The start radius of the reveal circle.
     * @param finalRadius  The end radius of the reveal circle.
     * @return A RevealAnimator wrapping a native or compat animator.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static RevealAnimator createReveal(View viewToReveal, float startRadius, float finalRadius) {

        if (SUPPORTS_CIRCULAR_REVEAL) {
            // The circle is centred at (0, 0), the view's top-left corner, and grows from
            // startRadius to finalRadius.
            return new NativeRevealAnimator(ViewAnimationUtils.createCircularReveal(viewToReveal, 0, 0, startRadius, finalRadius));
        } else {
            if (!(viewToReveal.getParent() instanceof Revealable)) {
                throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
            } else {
                // Setting the target and resetting the centre to (0, 0) before building the
                // animator makes the parent clip only this child, from the same corner the native
                // path uses.
                Revealable parent = ((Revealable) viewToReveal.getParent());
                parent.setTarget(viewToReveal);
                parent.reset();

                Rect bounds = new Rect();
                viewToReveal.getHitRect(bounds);

                // ObjectAnimator finds setRevealRadius and getRevealRadius on the parent by this
                // property name, so the parent class must keep those public methods under that
                // name.
                ObjectAnimator animator = ObjectAnimator.ofFloat(parent, "revealRadius", startRadius, finalRadius);

                // The listener is picked by SDK level: a hardware layer from API 17, a software
                // layer from API 14, and no layer change below that. Each one restores the clip
                // state on end, using the hit rect captured above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    animator.addListener(new Revealable.HardwareLayerListener(parent, bounds));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    animator.addListener(new Revealable.SoftwareLayerListener(parent, bounds));
                } else {
                    animator.addListener(new Revealable.PlainRevealListener(parent, bounds));
                }

                return new CompatRevealAnimator(animator);
            }
        }
    }

    /**
     * Empty listener base; cancel and repeat are final, so subclasses can hook only start and end.
     */
    public static class RevealListenerAdapter implements com.nineoldandroids.animation.Animator.AnimatorListener {

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public final void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

        }
    }

}
