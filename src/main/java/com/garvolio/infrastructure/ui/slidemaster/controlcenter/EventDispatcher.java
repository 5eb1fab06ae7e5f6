/*
 * Passes an activity's key, shortcut, touch, trackball and generic motion events along a chain of
 * window, optional listener and fallback handler, stopping at the first that returns true. Each
 * event is first reported to the activity as user interaction, except touch events, which report
 * it only on a down action.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input event dispatcher that offers each event to the activity's window first, then to an
 * optional {@link InputEventHandler} listener, and finally to the fallback
 * {@link ActivityInputHandler}.
 */
final class EventDispatcher implements InputEventHandler {

    private Activity activity;
    /**
     * Null means no listener, and hasListener makes the chain skip this stage.
     */
    private InputEventHandler listener;
    private WindowEventDispatcher windowDispatcher;
    private ActivityInputHandler fallbackHandler;

    EventDispatcher(Activity activity) {
        this.activity = activity;
        windowDispatcher = new WindowEventDispatcher(activity);
        fallbackHandler = new ActivityInputHandler(activity);
    }

    /**
     * Passing null clears this stage, so events go from the window straight to the fallback.
     */
    public final void setListener(InputEventHandler listener) {
        this.listener = listener;
    }

    private boolean hasListener() {
        return listener != null;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        activity.onUserInteraction();
        // The || chain short-circuits: the listener sees the event only if the window returned
        // false, and the fallback only if both returned false.
        return windowDispatcher.dispatchKeyEvent(event) ||
                (hasListener() && listener.dispatchKeyEvent(event)) ||
                fallbackHandler.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyShortcut(KeyEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.onKeyShortcut(event) ||
                (hasListener() && listener.onKeyShortcut(event)) ||
                fallbackHandler.onKeyShortcut(event);
    }

    @Override
    public final boolean onTouchMotion(MotionEvent event) {
        // A gesture brings many move and up events, so checking for ACTION_DOWN reports
        // interaction once per gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onUserInteraction();
        }
        return windowDispatcher.onTouchMotion(event) ||
                (hasListener() && listener.onTouchMotion(event)) ||
                fallbackHandler.onTouchMotion(event);
    }

    @Override
    public final boolean onTrackballMotion(MotionEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.onTrackballMotion(event) ||
                (hasListener() && listener.onTrackballMotion(event)) ||
                fallbackHandler.onTrackballMotion(event);
    }

    @Override
    public final boolean onGenericMotion(MotionEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.onGenericMotion(event) ||
                (hasListener() && listener.onGenericMotion(event)) ||
                fallbackHandler.onGenericMotion(event);
    }
}
