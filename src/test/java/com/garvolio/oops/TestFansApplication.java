package com.garvolio.oops;

import com.garvolio.infrastructure.TestEnv;

/**
 * FansApplication as the tests start it: the server stand-in runs first, the setting the app asks
 * its service info at points at it, and the app is up with that reply before a test begins (the
 * sandbox keeps the app's static state from test to test, but not its pending messages).
 */
public class TestFansApplication extends FansApplication {
    @Override
    public void onCreate() {
        System.setProperty("oops.serviceinfo.url", TestEnv.server().getBaseUrl());
        super.onCreate();
        try {
            TestEnv.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
