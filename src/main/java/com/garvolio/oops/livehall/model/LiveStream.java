/*
 * Lets callers get a playable address from either a Live or a Record without knowing which one
 * they hold.
 */
package com.garvolio.oops.livehall.model;

public interface LiveStream {

    public String getStreamAddr();
}
