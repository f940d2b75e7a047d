/*
 * Runs the payment checkout screen against the stub server for three outcomes of the order:
 * unpaid, a failed status request, and paid. checkout() builds the screen from
 * PaymentFlow.payWith's intent and waits until PaymentFlow.dialogWith returns a dialog for the
 * message view. Each test then reads that message and the order status ServerState reports. The
 * unpaid case goes on through the cancel screen back to the fee dues.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalbenia.accordparent.TestUtil;
import com.dalbenia.accordparent.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CashFreePaymentActivityTest {

    /** Runs the checkout the gateway screen opened, until its acknowledgement shows. */
    private static CashFreePaymentActivity checkout(Intent intent) throws Exception {
        CashFreePaymentActivity activity = Robolectric.buildActivity(CashFreePaymentActivity.class, intent).setup().get();
        TestUtil.idleUntil(() -> PaymentFlow.dialogWith(android.R.id.message) != null);
        return activity;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void unpaidCheckoutEndsInTheCancelScreen() throws Exception {
        Intent intent = PaymentFlow.payWith(34);
        // A dues screen for account 0 is opened first, so the test can check later that the cancel
        // screen's OK finishes it.
        FeeDueDetailsActivity oldDues = Robolectric.buildActivity(FeeDueDetailsActivity.class,
                new Intent().putExtra("FeeAccountId", 0)).setup().get();
        CashFreePaymentActivity activity = checkout(intent);
        AlertDialog dialog = (AlertDialog) PaymentFlow.dialogWith(android.R.id.message);

        assertEquals("Transaction Failed", message(dialog));
        // The server already holds N for the order before the user answers the dialog.
        assertEquals("N", ServerState.status(PaymentFlow.server, "OP1001"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel screen starts only after the click's work reaches the main looper, so the
        // test waits for it.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cancel = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionCancelACtivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("feedetails", cancel.getStringExtra("ToActivity"));

        // the cancel screen's OK goes back to the fee dues of all accounts
        TransactionCancelACtivity cancelled = Robolectric.buildActivity(TransactionCancelACtivity.class, cancel).setup().get();
        cancelled.findViewById(R.id.btn_ok).performClick();
        assertTrue(oldDues.isFinishing());
        Intent fees = shadowOf(cancelled).getNextStartedActivity();
        // The fee screen started by OK forwards straight to the dues of account 0.
        FeeActivity fee = Robolectric.buildActivity(FeeActivity.class, fees).setup().get();
        Intent dues = shadowOf(fee).getNextStartedActivity();
        assertEquals(FeeDueDetailsActivity.class.getName(), dues.getComponent().getClassName());
        assertEquals(0, dues.getIntExtra("FeeAccountId", -1));
    }

    @Test
    public void aFailedOrderStatusRequestShowsTheAlert() throws Exception {
        Intent intent = PaymentFlow.payWith(34);
        // The key is replaced after payWith and before the screen is built, so the checkout's
        // status request carries a key the server does not accept. The expected text is the one
        // Utility.showAlertDialog shows.
        Utility.getSharedPrefs(RuntimeEnvironment.getApplication()).edit().putString("SchoolApiKey", "expired").commit();
        checkout(intent);

        assertEquals("Something went wrong. Please try again later.", message(PaymentFlow.dialogWith(android.R.id.message)));
    }

    @Test
    public void aPaidOrderShowsTheSuccessDialog() throws Exception {
        Intent intent = PaymentFlow.payWith(34);
        // The order is marked paid before the checkout starts, so the status request finds it paid
        // and the order ends at Y.
        ServerState.markPaid(PaymentFlow.server, "order_OP1001");
        checkout(intent);

        assertEquals("Dear Parent your payment is successful", message(PaymentFlow.dialogWith(android.R.id.message)));
        assertEquals("Y", ServerState.status(PaymentFlow.server, "OP1001"));
    }
}
