/*
 * Answers upgrade questions from the server config and the download folder. It reports whether an
 * upgrade is offered and at what version, whether the APK named by an md5 is already downloaded,
 * and whether the hints for it have been shown, and it hands a downloaded APK to the system
 * installer.
 */
package com.garvolio.oops.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.util.StringUtils;

import java.io.File;

/**
 * 升级工具
 */
public final class UpgradeUtils {

    /**
     * 是否存在已下载的apk
     */
    public static boolean isApkDownloaded(String md5) {
        if (StringUtils.isBlank(md5)) {
            return false;
        }
        // The file is named by the md5 plus ".apk" in the download directory, so md5 "abc" gives
        // "abc.apk"; installApk builds the same path.
        String path = AppRuntime.getStoragePaths().downloadDir + "/" + md5 + ".apk";
        return FileUtils.exists(path);
    }

    public static boolean isUpgradeAvailable() {
        // Any upgrade info at all counts as available.
        return ServiceInfoManager.getUpgradeInfo() != null;
    }

    public static String getUpgradeVersion() {
        // Returns an empty string when no upgrade is offered.
        return ServiceInfoManager.getUpgradeInfo() == null ? ""
                : ServiceInfoManager.getUpgradeInfo().cv;
    }

    public static boolean isSettingHintShown(String md5) {
        // Hint flags are keyed per md5, so a newer APK starts with its hints unshown.
        return PreferenceWrapper.getInstance().getBoolean(
                "show_setting_hint_" + md5, false);
    }

    public static boolean isAboutHintShown(String md5) {
        return PreferenceWrapper.getInstance().getBoolean(
                "show_about_hint_" + md5, false);
    }

    /**
     * 安装已下载的apk
     */
    public static void installApk(final Activity activity, String md5) {
        if (StringUtils.isBlank(md5) || activity == null) {
            return;
        }
        String path = AppRuntime.getStoragePaths().downloadDir + "/" + md5
                + ".apk";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI is sent with the APK MIME type so that the package installer opens it.
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
