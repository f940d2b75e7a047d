/*
 * What the login (not part of this code) leaves behind: stubs/server/session.json written into
 * the app's preferences, its "{server}" addresses and the school's URL pointed at a running
 * stubs/server, and the learning service setting pointed at it too.
 */
package stubstart;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import stubserver.SchoolServer;

public final class Session {
    private Session() {
    }

    public static void write(Context context, SchoolServer server) throws IOException {
        JsonObject session = new JsonParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/server/session.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, JsonElement> e : session.getAsJsonObject("strings").entrySet()) {
            editor.putString(e.getKey(), e.getValue().getAsString().replace("{server}", server.url()));
        }
        for (Map.Entry<String, JsonElement> e : session.getAsJsonObject("ints").entrySet()) {
            editor.putInt(e.getKey(), e.getValue().getAsInt());
        }
        editor.putString("schoolNameURLkey", server.url()).commit();
        System.setProperty("learning.service.url", server.url());
    }
}
