/* Stand-in for the GrayQuest payment SDK's result listener. */
package com.grayquest.android.payment.sdk;

import org.json.JSONObject;

public interface GQPaymentSDKListener {
    void onSuccess(JSONObject paymentResult);

    void onFailed(JSONObject paymentResult);

    void onCancel(JSONObject paymentResult);
}
