/*
 * Keeps a voice cache directory under the app storage root, hidden from media scanners by .nomedia
 * files, and trims it once when created. get builds the instance on its first call only, so a
 * directory name passed later is ignored. The constructor creates the directory if needed and logs
 * its state and its parent's. On that first creation it writes .nomedia in the parent, then writes
 * .nomedia in the directory itself and runs trimCache.
 */
package com.garvolio.infrastructure.voice;

import android.os.Environment;

import com.garvolio.infrastructure.app.AppRuntime;
import com.facebook.common.logging.FLog;

import java.io.File;
import java.io.IOException;

/**
 * 音频缓存类，采用单例模式
 */
public final class VoiceCache {

    private static VoiceCache mTextureRecorder = null;
    private File cacheDir;

    private VoiceCache(String strDirectory) {
        String storageDir = AppRuntime.getStoragePaths().rootDir;
        File storageDirectory = new File(storageDir);
        File dir = new File(storageDirectory, strDirectory);
        if (!dir.exists()) {
            FLog.d("DMVoiceCache", "正在创建缓存目录: ");
            // Whether creation succeeded shows only in the following logs; the constructor
            // continues either way.
            dir.mkdirs();
            FLog.d("DMVoiceCache", "存在: " + dir + " " + dir.exists());
            FLog.d("DMVoiceCache", "状态: " + Environment.getExternalStorageState());
            FLog.d("DMVoiceCache", "是否目录: " + dir + " " + dir.isDirectory());
            FLog.d("DMVoiceCache", "可读: " + dir + " " + dir.canRead());
            FLog.d("DMVoiceCache", "可写: " + dir + " " + dir.canWrite());
            File parentDir = dir.getParentFile();
            FLog.d("DMVoiceCache", "存在: " + parentDir + " " + parentDir.exists());
            FLog.d("DMVoiceCache", "是否目录: " + parentDir + " " + parentDir.isDirectory());
            FLog.d("DMVoiceCache", "可读: " + parentDir + " " + parentDir.canRead());
            FLog.d("DMVoiceCache", "可写: " + parentDir + " " + parentDir.canWrite());
            File nomedia = new File(parentDir, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    FLog.d("DMVoiceCache", "创建文件: " + nomedia);
                    nomedia.createNewFile();
                } catch (IOException e) {
                    FLog.d("DMVoiceCache", "不能创建 .nomedia文件");
                }
            }
        }

        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                FLog.d("DMVoiceCache", "创建文件: " + nomedia);
                nomedia.createNewFile();
            } catch (IOException e) {
                FLog.d("DMVoiceCache", "不能创建 .nomedia文件");
            }
        }

        if (dir.isDirectory()) {
            nomedia.exists();
        }

        cacheDir = dir;

        trimCache();
    }

    public static VoiceCache get(String strDirectory) {
        if (mTextureRecorder == null) {
            mTextureRecorder = new VoiceCache(strDirectory);
        }
        return mTextureRecorder;
    }

    // 缓存目录下文件个数大于指定个数，清理缓存
    private void trimCache() {
        // list returns null when the path is not a readable directory, which skips trimming.
        String[] children = cacheDir.list();
        if (children != null) {
            FLog.d("DMVoiceCache", "缓存区的文件个数: " + children.length);
            int cacheSize = children.length;
            // Past 100 entries, the first 20 names are deleted, so 130 entries leave 110.
            // File.list gives no fixed order, so which 20 are deleted is arbitrary, and .nomedia
            // can be one of them.
            if (cacheSize > 100) {
                FLog.d("DMVoiceCache", "Disk cache found to : " + children);
                for (int i = 0; i < 20; ++i) {
                    File f = new File(cacheDir, children[i]);
                    FLog.d("DMVoiceCache", "  正在清除: " + f.getName());
                    f.delete();
                }
            }
        }
    }
}
