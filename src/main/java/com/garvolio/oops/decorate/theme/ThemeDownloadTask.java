/*
 * Runs one theme download. start creates a DownloadTask and registers it in ThemeDownloadManager
 * under themeId, so other pages can find it, and forwards its progress to this task's listeners.
 * On finish it unpacks the zip, deletes it, unregisters the download and reports COMPLETED or
 * FAILED. The listener list is copy-on-write, so listeners can be added or removed while a
 * notification loop is running.
 */
package com.garvolio.oops.decorate.theme;

import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.log.LogHub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one theme package (a zip) through the DownloadPool into "<themeDir>/<id>.zip" and
 * unpacks it into "<themeDir>/<id>/". Listeners hear the progress and the end: COMPLETED once the
 * theme is unpacked, FAILED when the download or the unpacking failed.
 */
public class ThemeDownloadTask {

    public int themeId;
    public boolean vipOnly;
    /** Address of the theme package. */
    public String url;

    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public interface DownloadListener {
        void onProgress(ThemeDownloadManager.DownloadInfo info);

        void onStateChanged(int state);
    }

    public static final class DownloadState {
        public static final int COMPLETED = 0;
        public static final int FAILED = 4;

        private DownloadState() {
        }
    }

    public void addListener(DownloadListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice still hears each
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Makes the listener the only one. */
    public void setListener(DownloadListener listener) {
        listeners.clear();
        addListener(listener);
    }

    public void start() {
        final ThemeManager themeManager = ThemeManager.getInstance();
        final String zipPath = themeManager.getThemeDir() + "/" + themeId + ".zip";
        final File themeDir = new File(themeManager.getThemeDir(), String.valueOf(themeId));
        DownloadTask download = null;
        try {
            download = DownloadTask.create(url, zipPath);
        } catch (IOException | RuntimeException e) {
            LogHub.enableTrees();
        }
        // When creation yields no task, listeners hear FAILED at once and nothing is registered in
        // ThemeDownloadManager.
        if (download == null) {
            notifyState(DownloadState.FAILED);
            return;
        }
        final ThemeDownloadManager.DownloadInfo info = new ThemeDownloadManager.DownloadInfo(download, this);
        // The download is registered before resume, so a page opened during it can find it. remove
        // later gets this same info object, so a newer download of the same theme is not dropped.
        ThemeDownloadManager.getInstance().put(themeId, info);
        download.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(info);
                }
            }

            @Override
            public void onFinish(DownloadTask task) {
                boolean ok = false;
                // Only a file download that ends in state 0 is unpacked. Any other state reports
                // FAILED and leaves the zip alone.
                if (task.getState() == 0) {
                    File zip = new File(zipPath);
                    try {
                        unzip(zip, themeDir);
                        ok = true;
                    } catch (IOException e) {
                        // A partly unpacked folder is removed. Otherwise
                        // ThemeManager.getLocalTheme would see a non-empty folder and treat the
                        // theme as on the device.
                        deleteAll(themeDir);
                    }
                    // A bad package is not resumed next time.
                    zip.delete();
                }
                // The entry is removed before listeners hear the end, so a listener that calls
                // getDownloadInfo then sees no running download.
                ThemeDownloadManager.getInstance().remove(themeId, info);
                notifyState(ok ? DownloadState.COMPLETED : DownloadState.FAILED);
            }
        });
        download.resume();
    }

    private void notifyState(int state) {
        for (DownloadListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Entries that would land outside the target folder stop the unpacking with an IOException.
     */
    static void unzip(File zip, File targetDir) throws IOException {
        // An existing folder is reused. Files already in it are overwritten or left as they are.
        if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
            throw new IOException("can not create " + targetDir);
        }
        // The trailing separator makes the prefix check exact. For a target of /t/5, the entry
        // ../5x/a resolves to /t/5x/a, which does not start with /t/5/ and is refused.
        String basePath = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent folders are made here because a zip may hold a file entry without a
                // directory entry before it.
                out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies one
                    // entry only.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes depth-first: children go before their folder, since a folder that is not empty
     * cannot be deleted. A plain file has no children list and is deleted directly.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
