package com.dalbenia.accordparent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/** The school server, the login's session and waiting for answers on the main looper. */
public final class TestUtil {
    private static SchoolServer server;

    private TestUtil() {
    }

    /**
     * Starts a new stubs/server, fresh from its data file, and writes stubs/server/session.json
     * into the preferences pointing at it, as the login would.
     */
    public static SchoolServer login(Context context) throws Exception {
        if (server != null) {
            server.http.stop(0);
        }
        server = SchoolServer.start(0, Paths.get("stubs/server/data.json"));
        JsonObject session = new JsonParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/server/session.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, com.google.gson.JsonElement> e : session.getAsJsonObject("strings").entrySet()) {
            editor.putString(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : session.getAsJsonObject("ints").entrySet()) {
            editor.putInt(e.getKey(), e.getValue().getAsInt());
        }
        editor.putString("schoolNameURLkey", server.url()).commit();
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
