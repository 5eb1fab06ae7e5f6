/*
 * Screen with three click handlers that each build a download Intent through
 * FansDownloadService.DownloadIntentBuilder and start that service from the application context.
 * All three fetch the same URL and differ only in auto-install and file name, so they exercise the
 * service's naming and install branches.
 */
package com.garvolio.oops;

import android.content.Intent;
import android.view.View;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseActivity;

public class DownloadAppTestActivity extends BaseActivity
{
    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_download_app_test;
    }

    @Override
    public final void onSwipeEnter()
    {

    }

    @Override
    public final void onSwipeEnable()
    {

    }

    @Override
    public final void onSwipeDisable()
    {

    }

    /**
     * Auto-install is on, and the name "task_1" keeps the URL's extension, so the service writes
     * "task_1.apk"; the public single-View signature matches what a layout onClick attribute
     * needs.
     */
    public void startTaskOneClick(View v)
    {
        Intent intent = new FansDownloadService.DownloadIntentBuilder(this).setAutoInstallApk(true)
                .setUrl("http://dl.example/fensi/FansApp-TG76905-2-release.apk")
                .setFileName("task_1")
                .setShowNotification(true)
                .build();
        // A failure to start the service is caught so the click cannot crash the screen.
        try
        {
            AppRuntime.getAppContext().startService(intent);
        } catch (Exception ex)
        {
            LogHub.enableTrees();
        }
    }

    /**
     * No file name is set, so the service takes "FansApp-TG76905-2-release.apk", the text after
     * the URL's last slash.
     */
    public void startTaskSecondClick(View v)
    {
        Intent intent = new FansDownloadService.DownloadIntentBuilder(this).setAutoInstallApk(false)
                .setUrl("http://dl.example/fensi/FansApp-TG76905-2-release.apk")
                .setShowNotification(true)
                .build();
        try
        {
            AppRuntime.getAppContext().startService(intent);
        } catch (Exception ex)
        {
            LogHub.enableTrees();
        }
    }

    /**
     * Same as the first handler but without auto-install; the file becomes "task_3.apk".
     */
    public void startTaskThreeClick(View v)
    {
        Intent intent = new FansDownloadService.DownloadIntentBuilder(this).setAutoInstallApk(false)
                .setUrl("http://dl.example/fensi/FansApp-TG76905-2-release.apk")
                .setFileName("task_3")
                .setShowNotification(true)
                .build();
        try
        {
            AppRuntime.getAppContext().startService(intent);
        } catch (Exception ex)
        {
            LogHub.enableTrees();
        }
    }
}
