/*
 * Forwards analytics events to the TCAgent SDK, always with the application context taken from
 * AppRuntime, so callers never pass a Context.
 */
package com.garvolio.oops.stat;

import com.garvolio.infrastructure.app.AppRuntime;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public final class EventReporter {

    public static void reportEvent(String eventName) {
        TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), eventName);
    }

    public static void reportEvent(String key, String eventCount) {
        TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key, eventCount);
    }

    public static void reportEvent(String key, String eventCount, Map<String, Object> map) {
        TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key, eventCount, map);
    }

    /**
     * Reports the key plus a suffix chosen by share channel type 1 to 5; type 2 with key share
     * sends share-WXHY. Any other type reports nothing.
     */
    public static void reportShareEvent(int type, String key) {
        switch (type) {
            case 1:
                TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key + "-WXPYQ");
                break;
            case 2:
                TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key + "-WXHY");
                break;
            case 3:
                TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key + "-WB");
                break;
            case 4:
                TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key + "-QQKJ");
                break;
            case 5:
                TCAgent.onEvent(AppRuntime.getAppContext().getApplicationContext(), key + "-QQHY");
                break;
        }
    }

}
