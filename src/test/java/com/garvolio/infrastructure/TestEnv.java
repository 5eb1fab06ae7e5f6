package com.garvolio.infrastructure;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.common.ServiceInfoManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the server stand-in once per sandbox and brings the app runtime up against it. */
public final class TestEnv {
    private static StubServer server;

    private TestEnv() {
    }

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer().start(0);
            System.setProperty("oops.serviceinfo.url", server.getBaseUrl());
        }
        PreferenceWrapper.init(RuntimeEnvironment.getApplication());
        AppRuntime.init(RuntimeEnvironment.getApplication(), null);
        AppRuntime.getAppContext();
        await(() -> ServiceInfoManager.getServer().fans_url.equals(server.getBaseUrl()));
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
