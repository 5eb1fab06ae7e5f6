/*
 * Holds process-wide runtime state and brings it up on one background thread with its own looper.
 * init stores the context and session value, and the init thread collects device info, lays out
 * storage directories, loads the session, then calls the service-info and account managers. The
 * getters share a wait/notify handshake on the AppRuntime class lock. Callers on any looper thread
 * other than the init thread wait until the init thread sets appReady and calls notifyAll, while
 * the init thread and threads without a looper read the fields at once. Waiters are released on
 * both the normal and the exception path of initialisation.
 */
package com.garvolio.infrastructure.app;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.garvolio.infrastructure.cache.LoadedValue;
import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.ServiceInfoManager;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.File;
import java.io.IOException;

/**
 * Process-wide runtime state. init() starts a single init thread. Until that thread finishes,
 * the getters below block callers on other looper threads.
 */
public class AppRuntime {
    /**
     * Set by init before the init thread starts; the init thread then loads it with
     * StoragePaths.dbFileName.
     */
    public static LoadedValue sessionValue;
    private static Context appContext;
    private static boolean appReady = false;
    public static Intent launchIntent = null;
    /**
     * Hash code of the init thread's looper, used by the getters to recognise calls made on that
     * thread. Code run there, such as collectDeviceInfo calling getAppContext, would otherwise
     * wait on a notifyAll that only the same thread can send. It stays 0 until the init thread
     * sets it.
     */
    private static int initLooperId;
    /**
     * Replaced on the init thread by collectDeviceInfo's result, which is never null; this empty
     * default is what the init thread and looper-less threads see before then.
     */
    private static DeviceInfo deviceInfo = new DeviceInfo();
    private static StoragePaths storagePaths = new StoragePaths();
    private static ServerConfig deviceUtils = new ServerConfig();
    private static boolean initStarted = false;
    public static int cacheSlot = -1;
    public static boolean loggingEnabled = true;
    public static String defaultTag = "";

    /**
     * Each call overwrites appContext and sessionValue, but only the first starts the init thread,
     * which reads both fields while it runs.
     */
    public static <T extends AbstractDaoSession> void init(Context context, LoadedValue<T> sessionValue) {
        appContext = context;
        AppRuntime.sessionValue = sessionValue;
        startInitThread();
    }

    /**
     * Synchronized so that concurrent init calls start the init thread only once.
     */
    private static synchronized void startInitThread() {
        // The flag is set once under the class lock and never reset, so later init calls never
        // start a second thread, even after a failed start.
        if (!initStarted) {
            initStarted = true;
            Log.i("apprt", "apprt init start.....");
            new AppInitThread().start();
        }
    }

    public static Context getAppContext() {
        // Threads without a looper and the init thread skip the wait and get whatever is stored
        // now, which is null if init has not been called yet.
        if (Looper.myLooper() == null || Looper.myLooper().hashCode() == initLooperId) {
            return appContext;
        }
        // Callers on other looper threads wait until the init thread has finished
        if (!appReady || deviceInfo == null) {
            // Checked again under the lock: the init thread calls notifyAll while holding the same
            // lock, so a caller that finds appReady false here cannot miss the notification.
            synchronized (AppRuntime.class) {
                if (!appReady || deviceInfo == null) {
                    try {
                        LogHub.disableTrees();
                        // Woken by the notifyAll in AppInitThread.run.
                        AppRuntime.class.wait();
                        LogHub.disableTrees();
                    } catch (InterruptedException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        if (appContext != null) {
            return appContext;
        }
        // Reached when the wait ended but no context was stored, for example when init was given
        // null.
        throw new IllegalAccessError("RT init error!");
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Same fast path and wait as getAppContext; returns the ServerConfig created when the class
     * loads, which nothing in this file replaces.
     */
    public static ServerConfig getDeviceUtils() {
        if (Looper.myLooper() == null || Looper.myLooper().hashCode() == initLooperId) {
            return deviceUtils;
        }
        if (!appReady || deviceInfo == null) {
            synchronized (AppRuntime.class) {
                if (!appReady || deviceInfo == null) {
                    try {
                        LogHub.disableTrees();
                        AppRuntime.class.wait();
                        LogHub.disableTrees();
                    } catch (InterruptedException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        return deviceUtils;
    }

    /**
     * Same wait as getAppContext, after which the fields hold the absolute paths written by
     * initDirs.
     */
    public static StoragePaths getStoragePaths() {
        if (Looper.myLooper() == null || Looper.myLooper().hashCode() == initLooperId) {
            return storagePaths;
        }
        if (!appReady || deviceInfo == null) {
            synchronized (AppRuntime.class) {
                if (!appReady || deviceInfo == null) {
                    try {
                        LogHub.disableTrees();
                        AppRuntime.class.wait();
                        LogHub.disableTrees();
                    } catch (InterruptedException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        return storagePaths;
    }

    /**
     * Same wait; returns the init thread's DeviceInfo, or the empty default to looper-less callers
     * before it is set.
     */
    public static DeviceInfo getDeviceInfo() {
        if (Looper.myLooper() == null || Looper.myLooper().hashCode() == initLooperId) {
            return deviceInfo;
        }
        if (!appReady || deviceInfo == null) {
            synchronized (AppRuntime.class) {
                if (!appReady || deviceInfo == null) {
                    try {
                        LogHub.disableTrees();
                        AppRuntime.class.wait();
                        LogHub.disableTrees();
                    } catch (InterruptedException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Goes through getAppContext, so on a looper thread other than the init thread it can block
     * until initialisation finishes.
     */
    public static String getResString(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getImagePrefix() {
        return ServiceInfoManager.getServer().img_prefix;
    }

    public static String getImageResizerUrl() {
        return ServiceInfoManager.getServer().imageresizer;
    }

    /**
     * Joins rootDir, a slash, the MD5 hex of suffix+ext and ext again. For example, rootDir "/a",
     * suffix "x" and ext ".jpg" hash the bytes of "x.jpg" in the platform default charset and give
     * "/a/<hex>.jpg".
     */
    public static String buildHashedPath(String rootDir, String suffix, String ext) {
        return rootDir.concat("/").concat(Md5Util.md5Hex(suffix.concat(ext).getBytes())).concat(ext);
    }

    public static final class AppInitThread extends Thread {
        @Override
        public final void run() {
            // The thread prepares its own looper before recording its hash, so the getters
            // recognise calls made from this thread.
            Looper.prepare();
            AppRuntime.initLooperId = Looper.myLooper() == null ? 0 : Looper.myLooper().hashCode();
            try {
                Log.i("apprt", "apprt AppConfigTask begin....." + Looper.getMainLooper().hashCode() + " mylooper: %s" + Looper.myLooper().hashCode());
                // The order matters: initDirs calls getAppContext and reads appContext, and
                // sessionValue.load takes the bare dbFileName, so init must have stored both
                // fields first.
                AppRuntime.deviceInfo = DeviceUtils.collectDeviceInfo();
                AppRuntime.storagePaths.initDirs();
                AppRuntime.sessionValue.load(AppRuntime.storagePaths.dbFileName);
                ServiceInfoManager.getInstance().getServiceInfo();
                AccountManager.getInstance().ensurePreUid();
                // If any earlier step throws, the catch below sets appReady and runs notifyAll.
                AppRuntime.appReady = true;
                synchronized (AppRuntime.class) {
                    AppRuntime.class.notifyAll();
                }
                NetworkUtil.getInstance().init(AppRuntime.appContext);
            } catch (Exception e) {
                LogHub.enableTrees();
                AppRuntime.appReady = true;
                synchronized (AppRuntime.class) {
                    AppRuntime.class.notifyAll();
                }
            }
            // Processes this thread's message queue and does not return until the looper is quit,
            // keeping the init thread alive.
            Looper.loop();
        }
    }

    /**
     * Fixed endpoint strings and settings; a single instance is created with AppRuntime and handed
     * out by getDeviceUtils.
     */
    public static final class ServerConfig {
        public final String version = "OOPS2.8.1.00_A4.0";
        public final String imageProxyUrl = "http://pic.cdn.provider.example/imageproxy2/dimgm/scaleImage?url=";
        public final String imgCdnHost = "http://img.mediahost.example/";
        public final String fansApiHost = "http://fans.sdk.fanclub.example/";
        public final String msgHost = "http://msg.sdk.fanclub.example/";
        public final String fansApiHostB = "http://fans.sdk.fanclub.example/";
        public final String fansApiHostC = "http://fans.sdk.fanclub.example/";
        public final String fansApiHostD = "http://fans.sdk.fanclub.example/";
        public final String wsHost = "ws://fans.sdk.fanclub.example:3014";
        public final String imageHost = "http://image.sdk.fanclub.example/";
        public final String mediaHost = "http://media.mediahost.example/dm/";
        public final String fansApiHostE = "http://fans.sdk.fanclub.example/";
        public final String wwwHost = "http://www.fanclub.example/";
        public final String raiseHost = "http://raise.sdk.fanclub.example/";
        public final String imgCdnHostAlt = "http://img.mediahost.example/";
        public final String serviceInfoHost = "http://serviceinfo.sdk.fanclub.example/";
        public final boolean useCache = true;
        /**
         * Base URL that "api/fans/serviceinfo" is asked at, e.g. "http://127.0.0.1:8080/". Read from
         * the system property oops.serviceinfo.url; serviceInfoHost when it is not set.
         */
        public String serviceInfoUrl = System.getProperty("oops.serviceinfo.url", serviceInfoHost);
        /**
         * A "#" followed by one character that is not "(", whitespace or "#", then up to 30
         * characters that are not whitespace, "#" or "/", then a closing "#" not followed by "(".
         * "#news#" matches, while "#a b#" does not because of the space.
         */
        public String topicPatternFirst = "#[^(\\s#]{1}[^\\s#/]{0,30}#(?!\\()";
        /**
         * Greedy: in "#(a)# x #(b)#" a single match spans from the first "#(" to the last ")#".
         */
        public String topicPatternSecond = "#\\(.*\\)#";

        public ServerConfig() {
        }
    }

    /**
     * Directory layout under one root. Relative defaults such as "/images" become absolute paths
     * in initDirs.
     */
    public static final class StoragePaths {
        public String rootDir = "";
        public String oopsDir = "";
        public String cacheDir = "";
        public String internalCacheDir = "";
        public String cachePath = "/cache";
        public String userDir = "/user";
        public String imageDir = "/images";
        public String dbDir = "/db";
        public String qrImagesDir = "/images/qr";
        public String dbFileName = "oops.db";
        public String downloadDir = "/files";
        public String posterDir = "/draft";
        public String emojiDir = "/emoji";
        public String voiceDir = "/voice";
        public String videoSavePath = "/video";

        /**
         * Must run only once. Every field except cachePath is rebuilt by prefixing its current
         * value, so a second call would prefix oopsDir again, turning ".../OOPS/user" into
         * ".../OOPS.../OOPS/user".
         */
        public final void initDirs() {
            String externalStorage = Environment.getExternalStorageDirectory() == null ? "" : Environment.getExternalStorageDirectory().getAbsolutePath();
            // Shared external storage is chosen when its path is non-blank and writable, and
            // oopsDir becomes root + "/OOPS", e.g. "/storage/emulated/0/OOPS". On the other branch
            // rootDir stays empty.
            if (StringUtils.isNotBlank(externalStorage) && new File(externalStorage).canWrite()) {
                this.rootDir = externalStorage;
                this.oopsDir = this.rootDir.concat("/OOPS");
            } else {
                // Fallback chain: the app-specific external "OOPS" dir, else the internal files
                // dir. If that dir is missing and mkdirs fails, the external cache dir, or else
                // the internal cache dir, becomes oopsDir.
                File filesDir = AppRuntime.appContext.getExternalFilesDir("OOPS");
                if (filesDir == null) {
                    filesDir = AppRuntime.appContext.getFilesDir();
                }
                if (!filesDir.exists()) {
                    if (filesDir.mkdirs()) {
                        this.oopsDir = filesDir.getAbsolutePath();
                    } else {
                        File externalCacheDir = AppRuntime.getAppContext().getExternalCacheDir();
                        this.oopsDir = externalCacheDir != null ? externalCacheDir.getAbsolutePath() : AppRuntime.getAppContext().getCacheDir().getAbsolutePath();
                    }
                } else {
                    this.oopsDir = filesDir.getAbsolutePath();
                }
            }
            // cachePath is rebuilt from the literal, so it does not depend on its current value;
            // cacheDir is the same string. internalCacheDir points at the app's internal cache
            // whichever root was chosen.
            this.cachePath = this.oopsDir.concat("/cache");
            this.cacheDir = this.cachePath;
            this.internalCacheDir = AppRuntime.getAppContext().getCacheDir().getAbsolutePath();
            // For example, oopsDir "/x/OOPS" gives userDir "/x/OOPS/user" and qrImagesDir
            // "/x/OOPS/images/qr".
            this.userDir = this.oopsDir.concat(this.userDir);
            this.imageDir = this.oopsDir.concat(this.imageDir);
            this.dbDir = this.oopsDir.concat(this.dbDir);
            this.qrImagesDir = this.oopsDir.concat(this.qrImagesDir);
            this.downloadDir = this.oopsDir.concat(this.downloadDir);
            this.posterDir = this.oopsDir.concat(this.posterDir);
            this.emojiDir = this.oopsDir.concat(this.emojiDir);
            this.voiceDir = this.oopsDir.concat(this.voiceDir);
            this.videoSavePath = this.oopsDir.concat(this.videoSavePath);
            (new Object[1])[0] = this.internalCacheDir;
            LogHub.clearTrees();
            (new Object[1])[0] = this.cacheDir;
            LogHub.clearTrees();
            (new Object[1])[0] = this.cachePath;
            LogHub.clearTrees();
            (new Object[1])[0] = this.emojiDir;
            LogHub.clearTrees();
            (new Object[1])[0] = this.voiceDir;
            LogHub.clearTrees();
            // Directories are created only after every path is final.
            File file = new File(this.imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(this.cachePath);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            // The marker needs its directory to exist, so it is written after the cache dir is
            // created; the emoji marker is written last for the same reason.
            createNoMediaFile(this.cachePath);
            File file3 = new File(this.userDir);
            if (!file3.exists()) {
                file3.mkdirs();
            }
            File file4 = new File(this.imageDir);
            if (!file4.exists()) {
                file4.mkdirs();
            }
            File file5 = new File(this.dbDir);
            if (!file5.exists()) {
                file5.mkdirs();
            }
            File file6 = new File(this.qrImagesDir);
            if (!file6.exists()) {
                file6.mkdirs();
            }
            File file7 = new File(this.downloadDir);
            if (!file7.exists()) {
                file7.mkdirs();
            }
            File file8 = new File(this.posterDir);
            if (!file8.exists()) {
                file8.mkdirs();
            }
            File file9 = new File(this.emojiDir);
            if (!file9.exists()) {
                file9.mkdirs();
            }
            File file10 = new File(this.voiceDir);
            if (!file10.exists()) {
                file10.mkdirs();
            }
            File file11 = new File(this.videoSavePath);
            if (!file11.exists()) {
                file11.mkdirs();
            }
            createNoMediaFile(this.emojiDir);
        }

        // Keeps the media scanner out of the given directory
        private static void createNoMediaFile(String path) {
            // Creates an empty marker only when absent. An IOException is printed and swallowed,
            // so directory setup carries on.
            File file = new File(path.concat("/.nomedia"));
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
