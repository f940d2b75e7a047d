/* Stand-in for the Zoom common library's string helpers (not on Maven Central). */
package us.zoom.androidlib.utils;

public class ZmStringUtils {

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    /** Equal texts, null and empty counting as the same. */
    public static boolean isSameString(String a, String b) {
        return safeString(a).equals(safeString(b));
    }

    public static String safeString(String text) {
        return text == null ? "" : text;
    }
}
