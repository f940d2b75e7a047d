/*
 * Shows alert dialogs on an activity, either through Utility's version or with a given title and
 * message.
 */
package com.dalbenia.accordparent.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class Constants {

    public static void showAlertDialog(Activity activity) {
        Utility.showAlertDialog(activity);
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        // Has a single OK button whose null listener makes it simply close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
