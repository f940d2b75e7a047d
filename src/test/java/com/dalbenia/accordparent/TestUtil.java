package com.dalbenia.accordparent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/** The school server, the login's session and waiting for answers on the main looper. */
public final class TestUtil {
    private static HttpServer server;

    private TestUtil() {
    }

    /** The base URL of stubs/server, started once for all tests. */
    public static synchronized String serverUrl() throws Exception {
        if (server == null) {
            server = SchoolServer.start(0, Paths.get("stubs/server/data.json"));
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Writes stubs/server/session.json into the preferences, as the login would. */
    public static void login(Context context) throws Exception {
        JsonObject session = new JsonParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/server/session.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, com.google.gson.JsonElement> e : session.getAsJsonObject("strings").entrySet()) {
            editor.putString(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : session.getAsJsonObject("ints").entrySet()) {
            editor.putInt(e.getKey(), e.getValue().getAsInt());
        }
        editor.putString("schoolNameURLkey", serverUrl()).commit();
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
