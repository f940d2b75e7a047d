/*
 * Shared helpers that put the gateway screen into the state the fee dues screen leaves it in. They
 * log in against the test server, choose a gateway, press pay now and return the screen that
 * choice starts. Each openGateways call replaces the static server field with the server from its
 * own login. Dialog lookups read Robolectric's record of shown dialogs.
 */
package com.dalbenia.accordparent.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;

import com.dalbenia.accordparent.TestUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SchoolServer;

/** The gateway screen as the fee dues screen opens it, for the payment tests. */
final class PaymentFlow {
    static SchoolServer server;

    private PaymentFlow() {
    }

    /** The extras FeeDueDetailsActivity sends for Term 1 of the server's data. */
    static Intent gatewayIntent(boolean availOffer) {
        // The installments add up to the paying amount: 10050 + 3000 = 13050. The gateway tests
        // look for the transport row's 150 GST and the tuition row's 1000 concession.
        return new Intent(RuntimeEnvironment.getApplication(), SelectPaymentGateWayActivity.class)
                .putExtra("AcademicYearId", "12")
                .putExtra("jsonarray", "[{\"FeeAccountID\":\"1\",\"FineAmount\":\"50.00\",\"PaymentTypeID\":1,"
                        + "\"FeeInstallmentID\":\"9001\",\"PaidAmount\":\"10000.00\"},{\"FeeAccountID\":\"2\","
                        + "\"FineAmount\":\"0.00\",\"PaymentTypeID\":1,\"FeeInstallmentID\":\"9002\",\"PaidAmount\":\"3000.00\"}]")
                .putExtra("array", "[{\"FeeType\":\"Transport Fee\",\"InstallmentName\":\"Term 1\",\"Concession\":\"0\","
                        + "\"Balance\":3000.0,\"FeeInstallmentID\":\"9002\",\"GST\":150.0,\"TaxName\":\"GST\"},"
                        + "{\"FeeType\":\"Tuition Fee\",\"InstallmentName\":\"Term 1\",\"Concession\":\"1000\","
                        + "\"Balance\":10050.0,\"FeeInstallmentID\":\"9001\",\"GST\":0.0,\"TaxName\":\"\"}]")
                .putExtra("payingAmount", "13050.0")
                .putExtra("TotalFeeBalance", "24550")
                .putExtra("AvailOffer", availOffer);
    }

    static SelectPaymentGateWayActivity openGateways(boolean availOffer) throws Exception {
        server = TestUtil.login(RuntimeEnvironment.getApplication());
        SelectPaymentGateWayActivity activity = Robolectric.buildActivity(SelectPaymentGateWayActivity.class,
                gatewayIntent(availOffer)).setup().get();
        RadioGroup gateways = activity.findViewById(R.id.paymenttype);
        // The gateways come from the server, so this waits until at least one radio button is in.
        TestUtil.idleUntil(() -> gateways.getChildCount() > 0);
        return activity;
    }

    /** Chooses the gateway, taps pay now and answers the screen it opens. */
    static Intent payWith(SelectPaymentGateWayActivity activity, int gatewayId) throws Exception {
        ((RadioGroup) activity.findViewById(R.id.paymenttype)).check(gatewayId);
        activity.findViewById(R.id.proceed_pay_tv).performClick();
        // peek leaves the started intent queued and get then removes it, so a later payWith on the
        // same screen sees only the next start.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Logs in again and opens a fresh screen without the offer on every call.
     */
    static Intent payWith(int gatewayId) throws Exception {
        return payWith(openGateways(false), gatewayId);
    }

    /** The showing dialog that holds the given view. */
    static Dialog dialogWith(int viewId) {
        // Returns the first showing match in shown order, skipping dismissed dialogs; returns null
        // when none holds the view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }
}
