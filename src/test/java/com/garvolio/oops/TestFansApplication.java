package com.garvolio.oops;

import com.garvolio.infrastructure.TestEnv;

/**
 * FansApplication as the tests start it: the server stand-in runs first, the settings the app asks
 * its service info at and sends micro videos to point at it, and the app is up with that reply
 * before a test begins (the sandbox keeps the app's static state from test to test, but not its
 * pending messages).
 */
public class TestFansApplication extends FansApplication {
    @Override
    public void onCreate() {
        System.setProperty("oops.serviceinfo.url", TestEnv.server().getBaseUrl());
        System.setProperty("wcs.upload.url", TestEnv.server().getBaseUrl() + server.PostsEndpoints.STORAGE_UPLOAD);
        super.onCreate();
        try {
            TestEnv.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
