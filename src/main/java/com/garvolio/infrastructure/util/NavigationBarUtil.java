package com.garvolio.infrastructure.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class NavigationBarUtil {

    /**
     * Hides the navigation bar on devices with a SmartBar
     */
    public static void hideNavigationBar(View decorView) {
        if (isSmartBarPresent()) {
            try {
                Method method = View.class.getMethod("setSystemUiVisibility", int.class);
                Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                Object[] args = new Object[1];
                try {
                    args[0] = field.get(null);
                } catch (Exception e) {
                }
                method.invoke(decorView, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the device shows an on-screen navigation bar: the system's config_showNavigationBar
     * when it has one, otherwise true when there are neither menu nor back hardware keys.
     */
    public static boolean hasNavigationBar() {
        Context context = AppRuntime.getAppContext();
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /* Checks Build.hasSmartBar() by reflection,
    falling back to the device name
     */
    public static boolean isSmartBarPresent() {
        boolean hasSmartBar;
        try {
            Class<?> c = Class.forName("android.os.Build");
            Method m = c.getMethod("hasSmartBar");
            hasSmartBar = (Boolean) m.invoke(null);
        } catch (Exception e) {
            e.getMessage();
            LogHub.disableTrees();

            String device = Build.DEVICE;
            if (device.equals("mx2")) {//meizu MX2
                hasSmartBar = true;
            } else if (device.equals("mx")) {//meizu MX
                hasSmartBar = false;
            } else if (device.equals("m9")) {//meizu M9
                hasSmartBar = false;
            } else {
                hasSmartBar = false;
            }
        }
        return hasSmartBar;
    }

}
