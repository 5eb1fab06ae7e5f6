/*
 * Read side of a queued event: its integer type and attached data.
 */
package com.garvolio.infrastructure.runtime.event;

public interface EventData {
    public Object getData();
    public int getType();
}
