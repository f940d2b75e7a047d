/*
 * Drives the gateway screen through the shared payment helpers. It checks the fee rows, the total
 * and the default gateway the screen draws. It checks which screen and extras each gateway's pay
 * now leads to. It also checks the dialogs shown when pay now is pressed again while an earlier
 * online payment is still pending.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.accordparent.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectPaymentGateWayActivityTest {

    /**
     * Reads the first cell of a fee row, which holds the label and the amount.
     */
    private static String row(TableLayout table, int index) {
        return ((TextView) ((TableRow) table.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void drawsTheFeeRowsWithTaxAndSelectsTheFirstGateway() throws Exception {
        SelectPaymentGateWayActivity activity = PaymentFlow.openGateways(false);

        TableLayout fees = activity.findViewById(R.id.tl_feedetails);
        // The rows come out in the opposite order of the "array" extra. The transport row adds its
        // GST, 3000 + 150 = 3150, while the total line shows the paying amount extra, 13050.
        assertEquals("Tuition Fee-Term 1 :10050", row(fees, 0));
        assertEquals("Transport Fee-Term 1 :3000+GST(150)=3150", row(fees, 1));
        assertEquals(": \u20B913050", ((TextView) activity.findViewById(R.id.amount)).getText().toString());
        assertEquals(": Class 5-A", ((TextView) activity.findViewById(R.id.classname)).getText().toString());
        RadioGroup gateways = activity.findViewById(R.id.paymenttype);
        assertEquals(3, gateways.getChildCount());
        // Of the three gateways, id 34 starts checked.
        assertEquals(34, gateways.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proceed_pay_tv).getVisibility());
    }

    @Test
    public void payNowRoutesByGateway() throws Exception {
        // Each payWith(int) logs in and opens a new screen. For this gateway the payment id OP1001
        // is kept under "Payment_order_id" with an "order_" prefix.
        Intent cashFree = PaymentFlow.payWith(34);
        assertEquals(CashFreePaymentActivity.class.getName(), cashFree.getComponent().getClassName());
        assertEquals("order_OP1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("", 0).getString("Payment_order_id", ""));

        Intent grayQuest = PaymentFlow.payWith(37);
        assertEquals(GrayQuestActivity.class.getName(), grayQuest.getComponent().getClassName());
        assertEquals("OP1001", grayQuest.getStringExtra("OnlinePaymentID"));
        // FeeAccountID 1 is the first entry of the "jsonarray" extra, and FeeBalance is the paying
        // amount extra passed on as text.
        assertEquals(1, grayQuest.getIntExtra("FeeAccountID", 0));
        assertEquals("13050.0", grayQuest.getStringExtra("FeeBalance"));

        Intent page = PaymentFlow.payWith(PaymentFlow.openGateways(true), 12);
        assertEquals(OnlinePaymentActivity.class.getName(), page.getComponent().getClassName());
        // With the offer taken, the URL adds each installment's concession as id-amount. The pairs
        // are joined by "$" in the order of the "array" extra: 9002-0, then 9001-1000.
        assertTrue(page.getStringExtra("PayOnlineUrl").endsWith("postData=OP1001&OPConcession=9002-0$9001-1000"));
    }

    @Test
    public void aPendingPaymentShowsTheStatusDialog() throws Exception {
        SelectPaymentGateWayActivity activity = PaymentFlow.openGateways(false);
        // The first payment, OP1001, stays pending, so the next press of pay now shows the status
        // dialog instead of starting a screen.
        PaymentFlow.payWith(activity, 12);
        activity.findViewById(R.id.proceed_pay_tv).performClick();
        TestUtil.idleUntil(() -> PaymentFlow.dialogWith(R.id.btn_proceed_anyway) != null);
        Dialog status = PaymentFlow.dialogWith(R.id.btn_proceed_anyway);
        assertTrue(((TextView) status.findViewById(R.id.txv_text)).getText().toString().contains("OP1001 is still in process"));

        // proceed anyway makes a new payment without the check
        status.findViewById(R.id.btn_proceed_anyway).performClick();
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Without the offer, the URL carries only the new payment id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("PayOnlineUrl").endsWith("postData=OP1002"));

        activity.findViewById(R.id.proceed_pay_tv).performClick();
        TestUtil.idleUntil(() -> PaymentFlow.dialogWith(R.id.btn_cancel) != null);
        // The third press shows the dialog again, and cancelling it finishes the gateway screen
        // itself.
        PaymentFlow.dialogWith(R.id.btn_cancel).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
