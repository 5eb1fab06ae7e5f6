/*
 * Lets a RelativeLayout see the back key before the input method does, so a registered listener
 * can react to back even while a soft keyboard is showing. Only the back key is handled; every
 * other key, and every key when no listener is set, goes to the superclass unchanged.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class InterceptKeyEventPreImeLayout extends RelativeLayout {
    private OnBackPressedListener listener;

    public InterceptKeyEventPreImeLayout(Context context) {
        super(context);
    }

    public InterceptKeyEventPreImeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (listener == null) {
            return super.dispatchKeyEventPreIme(event);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                KeyEvent.DispatcherState dispatcher = getKeyDispatcherState();
                if (dispatcher != null) {
                    // The first, non-repeated press is tracked and consumed so the matching
                    // release can be recognised; repeated DOWN events fall through to the
                    // superclass.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        dispatcher.startTracking(event, this);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && dispatcher.isTracking(event)) {
                        listener.onBackPressed();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEventPreIme(event);
    }
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.listener = listener;
    }
    public interface OnBackPressedListener {
        public void onBackPressed();
    }
}
