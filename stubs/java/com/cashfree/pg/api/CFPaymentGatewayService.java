/*
 * Stand-in for the Cashfree payment gateway SDK (a billing service, not rebuilt here). Checkout
 * always answers unpaid: doPayment reports a failure for the session's order to the registered
 * callback, on the main thread, as the SDK does when the customer leaves without paying.
 */
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;

public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        this.callback = callback;
    }

    public void doPayment(Activity activity, CFWebCheckoutPayment payment) throws CFException {
        if (callback == null) {
            throw new CFException("No checkout callback is set");
        }
        CFCheckoutResponseCallback target = callback;
        String orderId = payment.getSession().getOrderId();
        new Handler(Looper.getMainLooper()).post(() ->
                target.onPaymentFailure(new CFErrorResponse("Payment was not completed"), orderId));
    }
}
