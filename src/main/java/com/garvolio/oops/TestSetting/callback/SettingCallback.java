/*
 * Callback that an activity implements to receive a changed setting text.
 */
package com.garvolio.oops.TestSetting.callback;

public interface SettingCallback {
    void onSettingChanged(String key);
}
