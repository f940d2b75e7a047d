/*
 * Stand-in for the Zoom common library's log (not on Maven Central): android.util.Log with
 * String.format arguments; a trailing Throwable argument is logged with its stack trace.
 */
package us.zoom.androidlib.util;

import android.util.Log;

public class ZMLog {

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args), throwable(args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args), throwable(args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args), throwable(args));
    }

    private static String format(String message, Object... args) {
        return args.length == 0 || throwable(args) != null && args.length == 1 ? message : String.format(message, args);
    }

    private static Throwable throwable(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
