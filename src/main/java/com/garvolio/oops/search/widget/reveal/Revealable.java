package com.garvolio.oops.search.widget.reveal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Parent layouts that can clip a child view to a reveal circle.
 */
public interface Revealable {
    /**
     * Resets the center of the reveal circle.
     */
    void reset();

    /**
     * Invalidates the given area.
     */
    void invalidate(Rect bounds);

    /**
     * Whether the parent clips all of its children, not only the target.
     */
    void setClipOutlines(boolean clip);

    /**
     * Sets the child view that is clipped to the reveal circle.
     */
    void setTarget(View target);

    /**
     * Clears the parent's clipping once the reveal animation ends.
     */
    static final class PlainRevealListener extends RevealAnimations.RevealListenerAdapter {

        /**
         * Held weakly so a pending listener does not keep the layout alive. If the layout has been
         * collected, the teardown below is skipped.
         */
        WeakReference<Revealable> view;

        /**
         * This is the hit rect of the revealed child, in the parent's coordinates. It is repainted
         * after the clip is cleared so no clipped edge stays on screen.
         */
        volatile Rect bounds;

        PlainRevealListener(Revealable view, Rect rect) {
            this.view = new WeakReference(view);
            this.bounds = rect;
        }

        /**
         * Order matters here. Clipping is switched off, the center goes back to 0,0 and the target
         * is dropped before the invalidate, so the redraw is unclipped.
         */
        @Override
        public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            super.onAnimationEnd(animation);

            Revealable revealable = view.get();
            if (revealable != null) {
                revealable.setClipOutlines(false);
                revealable.reset();
                revealable.setTarget(null);
                revealable.invalidate(this.bounds);
            }
        }
    }

    /**
     * Clears the parent's clipping once the reveal animation ends.<br>
     * Uses a software layer while the animation runs.
     */
    static final class SoftwareLayerListener extends RevealAnimations.RevealListenerAdapter {

        WeakReference<Revealable> view;

        volatile Rect bounds;

        /**
         * The layer type the layout had before the animation. It is saved in the constructor so
         * the override set in b() can be undone in a().
         */
        int layerType;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        SoftwareLayerListener(Revealable view, Rect rect) {
            this.view = new WeakReference(view);
            this.bounds = rect;

            // This cast requires every Revealable passed here to also be a View.
            layerType = ((View) view).getLayerType();
        }

        /**
         * Forces a software layer while the circle clip animates.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            super.onAnimationStart(animation);
            ((View) view.get()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * Puts back the saved layer type, then clears the clip the same way as
         * PlainRevealListener.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            super.onAnimationEnd(animation);
            ((View) view.get()).setLayerType(layerType, null);

            Revealable revealable = view.get();
            if (revealable != null) {
                revealable.setClipOutlines(false);
                revealable.reset();
                revealable.setTarget(null);
                revealable.invalidate(bounds);
            }
        }
    }

    /**
     * Clears the parent's clipping once the reveal animation ends.<br>
     * Uses a hardware layer while the animation runs.
     */
    static final class HardwareLayerListener extends RevealAnimations.RevealListenerAdapter {

        WeakReference<Revealable> view;

        volatile Rect bounds;

        int layerType;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        HardwareLayerListener(Revealable view, Rect rect) {
            this.view = new WeakReference(view);
            this.bounds = rect;

            layerType = ((View) view).getLayerType();
        }

        /**
         * Forces a hardware layer while the circle clip animates.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            super.onAnimationStart(animation);
            ((View) view.get()).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        /**
         * Puts back the saved layer type, then clears the clip the same way as
         * PlainRevealListener.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            super.onAnimationEnd(animation);
            ((View) view.get()).setLayerType(layerType, null);

            Revealable revealable = view.get();
            if (revealable != null) {
                revealable.setClipOutlines(false);
                revealable.reset();
                revealable.setTarget(null);
                revealable.invalidate(bounds);
            }
        }
    }
}
