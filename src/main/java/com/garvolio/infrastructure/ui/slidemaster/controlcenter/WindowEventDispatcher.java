/*
 * Sends each kind of input event straight to the matching superDispatch method of the activity's
 * window, so the window's view hierarchy handles it. It returns that method's result as whether
 * the event was consumed.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input event handler that passes input events straight to an {@link Activity}'s window.
 */
final class WindowEventDispatcher implements InputEventHandler {

    private Activity activity;

    WindowEventDispatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The window is looked up on every call rather than stored, so each event goes to whatever
        // window the activity has at that moment.
        return activity.getWindow().superDispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyShortcut(KeyEvent event) {
        return activity.getWindow().superDispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean onTouchMotion(MotionEvent event) {
        return activity.getWindow().superDispatchTouchEvent(event);
    }

    @Override
    public final boolean onTrackballMotion(MotionEvent event) {
        return activity.getWindow().superDispatchTrackballEvent(event);
    }

    @Override
    public final boolean onGenericMotion(MotionEvent event) {
        return activity.getWindow().superDispatchGenericMotionEvent(event);
    }
}
