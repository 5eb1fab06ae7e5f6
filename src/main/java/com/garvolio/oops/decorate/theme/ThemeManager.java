package com.garvolio.oops.decorate.theme;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;

import java.io.File;

/**
 * Knows the themes on the device and which one is in use. A downloaded theme is unpacked into
 * "<oopsDir>/theme/<id>/"; theme 1 is the built-in default and the current theme when none was
 * chosen.
 */
public final class ThemeManager {

    public static final int DEFAULT_THEME_ID = 1;

    private static final String KEY_CURRENT_THEME = "decorate_current_theme_id";

    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
    }

    /** Folder holding the downloaded themes. */
    public String getThemeDir() {
        return AppRuntime.getStoragePaths().oopsDir + "/theme";
    }

    public int getCurrentThemeId() {
        return PreferenceWrapper.getInstance().getInt(KEY_CURRENT_THEME, DEFAULT_THEME_ID);
    }

    public void setCurrentThemeId(int themeId) {
        PreferenceWrapper.getInstance().putInt(KEY_CURRENT_THEME, themeId);
        PreferenceWrapper.getInstance().commit();
    }

    /** Makes the theme the one in use. */
    public void applyTheme(int themeId) {
        setCurrentThemeId(themeId);
    }

    /**
     * The unpacked folder of a downloaded theme, or null when the theme is not on the device.
     */
    public File getLocalTheme(int themeId) {
        File dir = new File(getThemeDir(), String.valueOf(themeId));
        String[] files = dir.list();
        return files != null && files.length > 0 ? dir : null;
    }
}
