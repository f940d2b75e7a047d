package com.dalbenia.accordparent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.io.File;

public class Utility {

    /** The session the login writes: file name "", private mode. */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public static String getSchoolApiKey(Context context) {
        return getSharedPrefs(context).getString("SchoolApiKey", "");
    }

    public static Typeface getFontStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /** The app's own folder for pictures it saves. */
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "Images");
        dir.mkdirs();
        return dir;
    }

    public static void showAlertDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Something went wrong. Please try again later.")
                .setPositiveButton("OK", null)
                .show();
    }
}
