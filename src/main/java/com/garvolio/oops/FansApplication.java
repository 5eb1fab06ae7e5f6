/*
 * Sets up process-wide services when the application starts: preferences and analytics in every
 * process, and push, sharing, AppRuntime, Fresco and the Universal Image Loader only in the main
 * process. The push and share SDKs and the image loader are set up on two background threads, each
 * guarded by a static flag so it starts at most once per process. AppRuntime.init must run before
 * ImageInitThread starts, because that thread reads the cache path from
 * AppRuntime.getStoragePaths().
 */
package com.garvolio.oops;

import android.content.Context;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.ProcessUtil;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.common.DbSessionHolder;
import com.garvolio.oops.share.SharePlatformManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class FansApplication extends MultiDexApplication
{
    /**
     * Each flag is set to true just before its thread starts; being static, it stops a second
     * thread of the same kind from starting in this process.
     */
    private static boolean pushStarted = false;
    private static boolean imageInitStarted = false;

    static
    {
        // A missing native library throws UnsatisfiedLinkError, which is swallowed so the class
        // still loads and the app can start.
        try
        {
            SoLoaderShim.loadLibrary("");
        } catch (UnsatisfiedLinkError er)
        {
            // ignored
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        PreferenceWrapper.init(this);
        TCAgent.init(this, "", "");
        TCAgent.setReportUncaughtExceptions(true);
        TCAgent.LOG_ON = false;

        // onCreate runs in every process of the app; a process name equal to the package name, or
        // an empty one, is treated as the main process and gets the full setup.
        String processName = ProcessUtil.getProcessName(this, android.os.Process.myPid());
        String packageName = getApplicationContext().getPackageName();
        boolean silentLog;

        if (packageName.equals(processName) || "".equals(processName))
        {
            silentLog = false;
            LogHub.plant(new SilentLogSink());
            LogHub.uprootAll();
            ScreenUtil.getScreenSize(this);
            LogHub.clearTrees();
            //1.init push sdk
            if (!pushStarted)
            {
                pushStarted = true;
                new PushInitThread(this).start();
            }
            //2.init imagepipeline
            AppRuntime.init(getApplicationContext(), DbSessionHolder.getSessionHolder());
            Context applicationContext = getApplicationContext();
            // Fresco is set up synchronously on the main thread with the pipeline configuration
            // from FrescoInitializer, while the Universal Image Loader is configured in the
            // background below.
            Fresco.initialize(applicationContext,
                    FrescoInitializer.getImagePipeline(applicationContext));
            // AppRuntime was initialised just above, which this thread needs for the disk cache
            // directory.
            if (!imageInitStarted)
            {
                imageInitStarted = true;
                new ImageInitThread(this).start();
            }
        } else
        {
            silentLog = true;
        }
        if (silentLog)
        {
            LogHub.clearTrees();
        }
    }

    /**
     * Configures the Universal Image Loader singleton off the main thread.
     */
    public static final class ImageInitThread extends Thread
    {
        private Context context;

        ImageInitThread(Context context)
        {
            this.context = context;
        }

        @Override
        public final void run()
        {
            // Looper.prepare gives this thread a message queue and Looper.loop at the end blocks
            // for good, so the thread stays alive and any Handler created on it during setup keeps
            // working.
            Looper.prepare();
            try
            {
                // image loader with disk cache
                ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
                builder.denyCacheImageMultipleSizesInMemory();
                // NORM_PRIORITY minus 2 gives the loader's threads priority 3 of 10, below the
                // normal 5 of the UI thread.
                builder.threadPriority(Thread.NORM_PRIORITY - 2);
                builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
                // Cached files go into the app cache path under MD5-hashed names, and
                // UnlimitedDiskCache never evicts by size.
                builder.diskCache(new UnlimitedDiskCache(new File(AppRuntime.getStoragePaths().cachePath)));
                builder.writeDebugLogs();
                // LIFO serves the most recently requested image first.
                builder.tasksProcessingOrder(QueueProcessingType.LIFO);

                ImageLoader.getInstance().init(builder.build());
            } catch (Exception e)
            {
                LogHub.enableTrees();
            }
            Looper.loop();
        }
    }

    /**
     * Starts the push SDK and the share platform on a looper thread, like ImageInitThread; both
     * calls share one try block, so an exception from the push SDK skips the share setup.
     */
    public static final class PushInitThread extends Thread
    {
        private Context context;

        PushInitThread(Context context)
        {
            this.context = context;
        }

        @Override
        public final void run()
        {
            Looper.prepare();
            try
            {
                PushManager.getInstance().initialize(context);
                SharePlatformManager.getInstance().init(context);
            } catch (Exception e)
            {
                LogHub.enableTrees();
            }
            Looper.loop();
        }
    }

    /**
     * Log tree that adds nothing to LogHub.NoOpTree.
     */
    private static final class SilentLogSink extends LogHub.NoOpTree
    {

    }
}
