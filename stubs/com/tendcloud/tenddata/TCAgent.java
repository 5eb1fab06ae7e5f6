// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which no Maven
// registry serves. It keeps the global key/values and the events the app reports in memory
// instead of sending them; only the members the app calls are here.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TCAgent {

    public static boolean LOG_ON = true;

    private static final Map<String, Object> globalKV = new ConcurrentHashMap<>();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean initialized;
    private static volatile boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
        initialized = true;
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    public static void setGlobalKV(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            globalKV.remove(key);
        } else {
            globalKV.put(key, value);
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        events.add(label == null ? eventId : eventId + "/" + label);
    }

    /** The global key/values set so far. */
    public static Map<String, Object> getGlobalKV() {
        return Collections.unmodifiableMap(globalKV);
    }

    /** The events reported so far, as "id" or "id/label". */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
