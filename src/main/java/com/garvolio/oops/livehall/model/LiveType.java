/*
 * Integer codes for a live item's type: 0 for live now, 1 for a trailer.
 */
package com.garvolio.oops.livehall.model;

public class LiveType {

    public static final int LIVING = 0;

    public static final int TRAILER = 1;
}
