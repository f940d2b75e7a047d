package com.dalbenia.accordparent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;
import stubstart.Session;

/** The school server, the login's session and waiting for answers on the main looper. */
public final class TestUtil {
    private static SchoolServer server;

    private TestUtil() {
    }

    /**
     * Starts a new stubs/server, fresh from its data file, and writes the session into the
     * preferences pointing at it, as the login would.
     */
    public static SchoolServer login(Context context) throws Exception {
        if (server != null) {
            server.http.stop(0);
        }
        server = SchoolServer.start(0, Paths.get("stubs/server/data.json"));
        Session.write(context, server);
        return server;
    }

    /** Idles the paused main looper until cond holds; background threads run for real meanwhile. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
