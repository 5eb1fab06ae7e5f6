/*
 * Adapts a nineoldandroids Animator to the RevealAnimator API used by the compat reveal path,
 * forwarding start, duration, interpolator and end-callback calls to the wrapped animator. The
 * animator is held both weakly and strongly. Because strongAnimator is final and holds the same
 * object, animatorRef.get() returns it for as long as the wrapper is reachable, so each null check
 * only skips work when the constructor was given null.
 */
package com.garvolio.oops.search.widget.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Wrapper for compat ObjectAnimator.
 */
final class CompatRevealAnimator extends RevealAnimator {

    /**
     * Reference to the animator; a strong reference is also kept in strongAnimator.
     */
    WeakReference<com.nineoldandroids.animation.Animator> animatorRef;

    /**
     * Keeps the animator reachable for as long as this wrapper is.
     */
    private final com.nineoldandroids.animation.Animator strongAnimator;

    CompatRevealAnimator(com.nineoldandroids.animation.Animator animator) {
        this.strongAnimator = animator;
        this.animatorRef = new WeakReference(animator);
    }

    @Override
    public final void start() {
        com.nineoldandroids.animation.Animator animator = animatorRef.get();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public final void setDuration(int duration) {
        com.nineoldandroids.animation.Animator animator = animatorRef.get();
        if (animator != null) {
            // The int duration is widened to the long that the library's setDuration takes.
            animator.setDuration(duration);
        }
    }

    @Override
    public final void setInterpolator(Interpolator interpolator) {
        com.nineoldandroids.animation.Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    @Override
    public final void addEndListener(final EndCallback listener) {
        com.nineoldandroids.animation.Animator animator = animatorRef.get();
        if (animator != null) {
            // Each call registers a new listener, and only onAnimationEnd forwards to the
            // callback, so adding the same callback twice makes it run twice per end while start,
            // cancel and repeat are ignored.
            animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public final void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    listener.onEnd();
                }

                @Override
                public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
        }
    }

}
