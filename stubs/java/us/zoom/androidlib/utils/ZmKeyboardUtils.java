/* Stand-in for the Zoom common library's keyboard helpers (not on Maven Central). */
package us.zoom.androidlib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ZmKeyboardUtils {

    /** Hides the soft keyboard from the activity's focused view, if it shows. */
    public static void closeSoftKeyboardInActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
