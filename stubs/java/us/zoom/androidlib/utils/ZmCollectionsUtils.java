/* Stand-in for the Zoom common library's collection helpers (not on Maven Central). */
package us.zoom.androidlib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZmCollectionsUtils {

    public interface Filter<T> {
        boolean apply(T item);
    }

    public static boolean isListEmpty(List<?> list) {
        return isCollectionEmpty(list);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The items the filter keeps, in order. */
    public static <T> List<T> filter(List<T> items, Filter<T> filter) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (filter.apply(item)) {
                kept.add(item);
            }
        }
        return kept;
    }
}
