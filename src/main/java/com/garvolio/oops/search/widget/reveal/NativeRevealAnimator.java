/*
 * Adapts a platform android.animation.Animator, such as the one
 * ViewAnimationUtils.createCircularReveal returns, to the RevealAnimator API by forwarding each
 * call to the wrapped animator. The weak reference and the final strong field hold the same
 * object, so lookups through animatorRef succeed while the wrapper lives. The null checks matter
 * only when the constructor got null.
 */
package com.garvolio.oops.search.widget.reveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Wrapper for native animators
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class NativeRevealAnimator extends RevealAnimator {
    /**
     * Reference to the animator; a strong reference is also kept in strongAnimator.
     */
    WeakReference<Animator> animatorRef;

    /**
     * Keeps the animator reachable for as long as this wrapper is.
     */
    private final Animator strongAnimator;

    NativeRevealAnimator(Animator animator) {
        this.strongAnimator = animator;
        this.animatorRef = new WeakReference(animator);
    }

    @Override
    public final void start() {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public final void setDuration(int duration) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            // The int duration is widened to the long that the platform setDuration expects.
            animator.setDuration(duration);
        }
    }

    @Override
    public final void setInterpolator(Interpolator interpolator) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    @Override
    public final void addEndListener(final EndCallback listener) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            // A fresh listener is added per call and only its onAnimationEnd forwards to the
            // callback, so the callback runs once per end for each time it was added.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {

                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    listener.onEnd();
                }

                @Override
                public final void onAnimationCancel(Animator animation) {

                }

                @Override
                public final void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }
}
