/*
 * Stand-in for the GrayQuest payment SDK (a billing service, not rebuilt here). It always answers
 * unpaid: the direct payment fails and the customer then closes the checkout, reported to the
 * calling activity (the listener) on the main thread.
 */
package com.grayquest.android.payment.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GQPaymentSDK {

    public static void initiate(Activity activity, JSONObject payObject, JSONObject prefillObject) {
        GQPaymentSDKListener listener = (GQPaymentSDKListener) activity;
        JSONObject failed = new JSONObject();
        try {
            failed.put("type", "DIRECT");
            failed.put("status", false);
            failed.put("data", new JSONObject().put("event", "dt.payment.failed")
                    .put("student_id", payObject.optString("student_id")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onFailed(failed));
        main.post(() -> listener.onCancel(new JSONObject()));
    }
}
