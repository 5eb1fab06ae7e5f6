package com.garvolio.oops.search.widget.reveal;

import android.view.animation.Interpolator;

/**
 * Wraps a reveal animator, native or compat.
 */
public abstract class RevealAnimator {

    /**
     * Takes no arguments, so callers get the same end signal from either animator kind.
     */
    public interface EndCallback {
        void onEnd();
    }

    /**
     * Starts the animation.
     */
    public abstract void start();

    /**
     * Sets the duration (in milliseconds) of the animation.
     *
     * @param duration The length in milliseconds.
     */
    public abstract void setDuration(int duration);

    /**
     * Set the animation interpolator, this will determine the value accorded to the animated values.
     *
     * @param interpolator The interpolator for this animation.
     */
    public abstract void setInterpolator(Interpolator interpolator);

    /**
     * Set an end callback.
     *
     * @param callback The callback to add to this animation as an end callback.
     */
    public abstract void addEndListener(EndCallback callback);
}
