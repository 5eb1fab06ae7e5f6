package com.garvolio.oops.liveroom.model;

/**
 * Where one flying heart is drawn now and how opaque it is (0-255).
 */
public class HeartProperty {
    public float x;
    public float y;
    public int alpha;

    public HeartProperty() {
    }
}
