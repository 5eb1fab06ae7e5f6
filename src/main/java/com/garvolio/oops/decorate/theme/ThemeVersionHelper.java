package com.garvolio.oops.decorate.theme;

/**
 * Version of the theme package format this client reads (CachedThemeInfo.version). The shop index
 * is asked with it so that it offers only themes the client can show.
 */
public final class ThemeVersionHelper {

    private static final int THEME_VERSION = 1;

    private ThemeVersionHelper() {
    }

    public static int currentVersion() {
        return THEME_VERSION;
    }
}
