package com.garvolio.oops.search.widget.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Wrapper for compat ObjectAnimator.
 */
final class CompatRevealAnimator extends RevealAnimator {

    /**
     * Held weakly like the native wrapper, so calls become no-ops once the animator is collected.
     */
    WeakReference<com.d.a.a_2> animatorRef;

    CompatRevealAnimator(com.d.a.a_2 animator) {
        this.animatorRef = new WeakReference(animator);
    }

    @Override
    public final void start() {
        com.d.a.a_2 animator = animatorRef.get();
        if (animator != null) {
            animator.a();
        }
    }

    @Override
    public final void setDuration(int duration) {
        com.d.a.a_2 animator = animatorRef.get();
        if (animator != null) {
            animator.a(duration);
        }
    }

    @Override
    public final void setInterpolator(Interpolator interpolator) {
        com.d.a.a_2 animator = animatorRef.get();
        if (animator != null) {
            animator.a(interpolator);
        }
    }

    /**
     * Of the four callbacks, only a(...) forwards to the EndCallback; the other three are left
     * empty.
     */
    @Override
    public final void addEndListener(final EndCallback listener) {
        com.d.a.a_2 animator = animatorRef.get();
        if (animator != null) {
            animator.a(new com.d.a.a_2.a_3() {
                @Override
                public final void b(com.d.a.a_2 animation) {

                }

                @Override
                public final void c(com.d.a.a_2 animation) {

                }

                @Override
                public final void a(com.d.a.a_2 animation) {
                    listener.onEnd();
                }

                @Override
                public final void d(com.d.a.a_2 animation) {

                }
            });
        }
    }

}
