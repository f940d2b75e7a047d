/*
 * Tests the EMI partner's payment screen and its plans list against the stub server.
 * failedGatewayPayment() starts the payment screen from PaymentFlow.payWith's intent and waits for
 * the order status to turn N. The tests then check the cancel screen that follows, and that
 * results passed to onSuccess and onFailed update the order on the server. The plans test opens
 * the list directly, with balances and ids in the intent, and follows Apply into the payment
 * screen.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.accordparent.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SchoolServer;
import stubserver.ServerState;

@RunWith(RobolectricTestRunner.class)
public class GrayQuestActivityTest {

    /** The GrayQuest gateway path, until the unpaid SDK's failure is posted as N. */
    private static GrayQuestActivity failedGatewayPayment() throws Exception {
        Intent intent = PaymentFlow.payWith(37);
        GrayQuestActivity activity = Robolectric.buildActivity(GrayQuestActivity.class, intent).setup().get();
        TestUtil.idleUntil(() -> "N".equals(ServerState.status(PaymentFlow.server, "OP1001")));
        return activity;
    }

    @Test
    public void cancelAfterAFailedPaymentOpensTheCancelScreen() throws Exception {
        GrayQuestActivity activity = failedGatewayPayment();
        // The cancel screen starts after the failure is posted, so the test waits again even
        // though the status is already N.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent cancel = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionCancelACtivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("feedetails", cancel.getStringExtra("ToActivity"));
    }

    @Test
    public void sdkResultsArePostedToTheServer() throws Exception {
        GrayQuestActivity activity = failedGatewayPayment();

        // A MONTHLY-EMI success with an application id moves the order to L and records one loan
        // application under that id. Each effect is waited for separately.
        activity.onSuccess(new JSONObject("{type:'MONTHLY-EMI',status:true,data:{application_id:'GQ-APP-9'}}"));
        TestUtil.idleUntil(() -> "L".equals(ServerState.status(PaymentFlow.server, "OP1001")));
        TestUtil.idleUntil(() -> ServerState.loanApplications(PaymentFlow.server, "GQ-APP-9") == 1);

        // A DIRECT success carrying the captured-payment event and an order code moves the order
        // to Y.
        activity.onSuccess(new JSONObject("{type:'DIRECT',status:true,data:{event:'dt.payment.captured',order_code:'GQ-ORD-4'}}"));
        TestUtil.idleUntil(() -> "Y".equals(ServerState.status(PaymentFlow.server, "OP1001")));

        // a failed EMI application is a failed payment, not a loan
        activity.onFailed(new JSONObject("{type:'MONTHLY-EMI',status:false}"));
        TestUtil.idleUntil(() -> "N".equals(ServerState.status(PaymentFlow.server, "OP1001")));
    }

    @Test
    public void plansListAndApplyStartsTheBucketPayment() throws Exception {
        // This test logs in by itself rather than through PaymentFlow, and keeps the returned
        // server to read the posted payment from.
        SchoolServer server = TestUtil.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrayQuestPlansActivity.class)
                .putExtra("FeeBalance", "13050.0").putExtra("TotalFeeBalance", "24550")
                .putExtra("IsPaymentGateway", false).putExtra("AcademicYearId", "12").putExtra("ClassId", "9");
        GrayQuestPlansActivity plans = Robolectric.buildActivity(GrayQuestPlansActivity.class, intent).setup().get();
        ListView list = plans.findViewById(R.id.lst_plans);
        TestUtil.idleUntil(() -> list.getAdapter() != null);

        // Three plans are listed, and the loan amount shows the total balance 24550 rather than
        // the 13050.0 being paid.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Loan Amount : 24550", ((TextView) plans.findViewById(R.id.txv_total_fee_due)).getText().toString());
        plans.findViewById(R.id.txv_apply_loan).performClick();
        Intent apply = shadowOf(plans).getNextStartedActivity();
        assertEquals(GrayQuestActivity.class.getName(), apply.getComponent().getClassName());
        // Apply passes both balances through unchanged, as text.
        assertEquals("13050.0", apply.getStringExtra("FeeBalance"));
        assertEquals("24550", apply.getStringExtra("TotalFeeBalance"));

        // Starting the payment screen from that intent posts a payment whose Amount is the
        // FeeBalance, 13050.0, not the total. The unpaid run then ends in N.
        Robolectric.buildActivity(GrayQuestActivity.class, apply).setup();
        TestUtil.idleUntil(() -> ServerState.payment(server, "OP1001") != null);
        assertEquals("13050.0", ServerState.payment(server, "OP1001").get("Amount").getAsString());
        TestUtil.idleUntil(() -> "N".equals(ServerState.status(server, "OP1001")));
    }
}
