package com.garvolio.oops.decorate.theme;

import com.garvolio.infrastructure.download.DownloadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme downloads now running, by theme id, so a page opened during a download can show its
 * progress and listen to it. An entry leaves when its download ends.
 */
public final class ThemeDownloadManager {

    private static ThemeDownloadManager instance;

    private final Map<Integer, DownloadInfo> downloads = new HashMap<Integer, DownloadInfo>();

    public static synchronized ThemeDownloadManager getInstance() {
        if (instance == null) {
            instance = new ThemeDownloadManager();
        }
        return instance;
    }

    private ThemeDownloadManager() {
    }

    /** The running download of the theme, or null. */
    public synchronized DownloadInfo getDownloadInfo(int themeId) {
        return downloads.get(themeId);
    }

    synchronized void put(int themeId, DownloadInfo info) {
        downloads.put(themeId, info);
    }

    synchronized void remove(int themeId, DownloadInfo info) {
        if (downloads.get(themeId) == info) {
            downloads.remove(themeId);
        }
    }

    /**
     * One running theme download: the file download (its progress) and the theme task.
     */
    public static final class DownloadInfo {
        public final DownloadTask progress;
        public final ThemeDownloadTask task;

        DownloadInfo(DownloadTask progress, ThemeDownloadTask task) {
            this.progress = progress;
            this.task = task;
        }
    }
}
