// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no Maven registry serves.
// There is no push service here: initialize only records the context.
package com.igexin.sdk;

import android.content.Context;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
