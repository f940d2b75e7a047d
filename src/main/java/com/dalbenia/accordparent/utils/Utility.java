package com.dalbenia.accordparent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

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

    public static void showInfoDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** False for null, empty and the literal text "null" that the API sends for no value. */
    public static boolean isStringHasValue(String value) {
        return value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("null");
    }

    /** The symbol fee amounts are shown with: the school's fees are in rupees. */
    public static String getCurrency(Context context) {
        return "\u20B9";
    }

    /** The student and parent details the EMI partner's form is filled in with. */
    public static JSONObject getGQPrefill(Context context) {
        SharedPreferences session = getSharedPrefs(context);
        JSONObject prefill = new JSONObject();
        try {
            prefill.put("student_name", session.getString("Name", ""));
            prefill.put("student_class", session.getString("AcademicClassName", ""));
            prefill.put("customer_mobile", session.getString("Father_phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prefill;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * A menu's link as the browser needs it: a path is taken from the school's site, and the
     * {StudentEnrollmentID}, {AcademicYearID}, {BranchID} and {UserID} in it are the session's.
     */
    public static String formURL(Context context, String url) {
        SharedPreferences session = getSharedPrefs(context);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = session.getString("schoolNameURLkey", "") + url;
        }
        return url.replace("{StudentEnrollmentID}", session.getString("studentEnrollmentIdKey", ""))
                .replace("{AcademicYearID}", session.getString("academicyearIdKey", ""))
                .replace("{BranchID}", session.getString("BranchIdKey", ""))
                .replace("{UserID}", session.getString("UseridKey", ""));
    }
}
