/*
 * Gathers device identity on the init thread, where AppRuntime.getAppContext returns without
 * waiting. It reads the telephony IMEI and IMSI when READ_PHONE_STATE is granted, manufacturer
 * plus model, a serial number with fallbacks, the device level from NetworkUtil, the Wi-Fi MAC
 * address and a flag for a system library file. It also offers API-level checks.
 */
package com.garvolio.infrastructure.app;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class DeviceUtils {
    private static int[] zeroPair = {0, 0};

    public static DeviceInfo collectDeviceInfo() {
        // A null context means init stored none; this throws an Error rather than an Exception.
        if (AppRuntime.getAppContext() == null) {
            throw new IllegalAccessError("Error : RT.sApp is null!!!");
        }
        String imei = null;
        DeviceInfo device = new DeviceInfo();
        try {
            TelephonyManager tm = (TelephonyManager) AppRuntime.getAppContext().getApplicationContext().getSystemService("phone");
            String imsi = null;
            // Zero is PackageManager.PERMISSION_GRANTED. Without the permission, imei and imsi
            // stay null and are stored as empty strings.
            if (AppRuntime.getAppContext().getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
                imei = tm.getDeviceId();
                imsi = tm.getSubscriberId();
            }
            device.imei = imei == null ? "" : imei;
            device.imsi = imsi == null ? "" : imsi;
            // The two values are joined with no separator, e.g. "Acme" and "X1" give "AcmeX1".
            device.userAgent = Build.MANUFACTURER + Build.MODEL;
            device.deviceId = getSerialNumber();
            device.deviceLevel = NetworkUtil.getInstance().getDeviceLevel();
            Context context = AppRuntime.getAppContext();
            String macAddress = "";
            if (context != null) {
                WifiManager wm = (WifiManager) context.getSystemService("wifi");
                if (wm != null) {
                    WifiInfo connectionInfo = wm.getConnectionInfo();
                    if (connectionInfo != null) {
                        // A blank MAC address is normalised to an empty string.
                        macAddress = connectionInfo.getMacAddress();
                        if (StringUtils.isBlank(macAddress)) {
                            macAddress = "";
                        }
                    }
                }
            }
            device.macAddress = macAddress;
            device.sm = checkStagefrightLib();
        } catch (Exception e) {
            LogHub.enableTrees();
        }
        return device;
    }

    // 100 when the hardware stagefright library is missing, 0 otherwise
    private static int checkStagefrightLib() {
        int flag = 0;
        // Any exception from the existence check leaves the flag at 0.
        try {
            if (!new File("/system/lib/libstagefrighthw.so").exists()) {
                flag = 100;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Tries three sources in order, each only when the previous one left the value blank or
     * "unknown" in any letter case: Build.SERIAL on API 11 and above, then the ro.serialno system
     * property, then the Serial line of /proc/cpuinfo. Every step's exceptions are caught, so the
     * method does not throw.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        try {
            boolean isAtLeastHoneycomb = Build.VERSION.SDK_INT >= 11;
            if (isAtLeastHoneycomb) {
                try {
                    serialNumber = Build.SERIAL;
                } catch (Exception e) {
                    e.getMessage();
                    LogHub.disableTrees();
                }
            }
            try {
                if (StringUtils.isBlank(serialNumber) || "unknown".equalsIgnoreCase(serialNumber)) {
                    try {
                        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                        // SystemProperties is reached by reflection. get is static, so the
                        // receiver passed to invoke is ignored.
                        serialNumber = (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{"ro.serialno"});
                    } catch (Exception e2) {
                        e2.getMessage();
                        LogHub.disableTrees();
                    }
                }
                try {
                    if (StringUtils.isBlank(serialNumber) || "unknown".equalsIgnoreCase(serialNumber)) {
                        try {
                            // readCpuSerial catches its own failures and returns its default
                            // string, so this step never yields null.
                            serialNumber = readCpuSerial();
                        } catch (Exception e3) {
                            e3.getMessage();
                            LogHub.disableTrees();
                        }
                    }
                } catch (Exception e4) {
                }
            } catch (Exception e5) {
            }
        } catch (Exception e6) {
        }
        return serialNumber;
    }

    private static String readCpuSerial() {
        // Returned unchanged when no Serial line is found or reading fails.
        String result = "0000000000000000";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            int index = 1;
            // Reads at most 99 lines: index starts at 1 and grows only on lines without "Serial".
            while (index < 100) {
                String str = input.readLine();
                if (str == null) {
                    break;
                } else if (str.indexOf("Serial") >= 0) {
                    // Keeps the trimmed text after the first colon, e.g. "Serial\t: 00ab12" gives
                    // "00ab12". With no colon, indexOf gives -1, so the whole trimmed line is
                    // kept.
                    result = str.substring(str.indexOf(":") + 1, str.length()).trim();
                    break;
                } else {
                    index++;
                }
            }
            input.close();
            return result;
        } catch (Exception e2) {
            LogHub.enableTrees();
            return result;
        } finally {
            // Runs on every return path: it closes the reader again and destroys the cat process.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
    }

    /**
     * These four helpers each compare the running API level with a fixed inclusive threshold, e.g.
     * isSdkAtLeast21 is true on 21 and above.
     */
    public static boolean isSdkAtLeast8() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isSdkAtLeast20() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
