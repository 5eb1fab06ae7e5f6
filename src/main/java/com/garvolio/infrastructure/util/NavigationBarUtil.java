package com.garvolio.infrastructure.util;

import android.os.Build;
import android.view.View;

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
