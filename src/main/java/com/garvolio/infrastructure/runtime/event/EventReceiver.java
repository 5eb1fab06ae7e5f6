/*
 * Callback that receives an event's type and its data.
 */
package com.garvolio.infrastructure.runtime.event;

public interface EventReceiver<T> {
    int onEvent(int type, T data);
}
