package com.garvolio.infrastructure;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.common.ServiceInfoManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The server stand-in the tests start the app against, and waiting on the app. */
public final class TestEnv {
    private static StubServer server;

    private TestEnv() {
    }

    /** The server stand-in of this sandbox, started on a free port the first time. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Waits until the running app is up and has its service info from the server stand-in. */
    public static StubServer start() throws Exception {
        AppRuntime.getAppContext();
        await(() -> ServiceInfoManager.getServer().fans_url.equals(server().getBaseUrl()));
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out " + ServiceInfoManager.getServer().fans_url + " " + AppRuntime.getDeviceUtils().serviceInfoUrl);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
