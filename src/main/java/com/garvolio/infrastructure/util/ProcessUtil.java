package com.garvolio.infrastructure.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtil {

    /**
     * Returns the name of the running process with the given pid, or "" if none matches.
     * @see ActivityManager#getRunningAppProcesses()
     * @see ActivityManager.RunningAppProcessInfo#pid
     * @see ActivityManager.RunningAppProcessInfo#processName
     */
    public static String getProcessName(Context context, int pid) {
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        } catch (Throwable e) {
        }
        return processName;
    }

}
