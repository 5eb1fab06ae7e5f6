package com.garvolio.oops.decorate;

/**
 * Download and use state of a theme, as the theme row and the theme detail page show it.
 */
public final class DecorateState {
    /** Not on the device: the button offers a download. */
    public static final int NOT_DOWNLOADED = 0;
    /** A download is running. */
    public static final int DOWNLOADING = 1;
    /** On the device but not the current theme. */
    public static final int DOWNLOADED = 2;
    /** The current theme. */
    public static final int SELECTED = 3;

    private DecorateState() {
    }
}
