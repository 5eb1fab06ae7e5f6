/*
 * Base for event receivers that react to one event code fixed at construction: onEvent passes the
 * argument to onMessage only on a match and returns 0 either way.
 */
package com.garvolio.infrastructure.voice;

import com.garvolio.infrastructure.runtime.event.EventReceiver;

public abstract class MessageCallback implements EventReceiver {

    private int what;

    public MessageCallback(int what) {
        this.what = what;
    }

    @Override
    public final int onEvent(int what, Object arg) {
        if (what == this.what) {
            onMessage(arg);
        }
        return 0;
    }

    protected abstract void onMessage(Object obj);
}
