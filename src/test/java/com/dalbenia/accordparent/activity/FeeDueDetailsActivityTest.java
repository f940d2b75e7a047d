/*
 * Exercises the fee dues list against a stub server that the @Before login restarts fresh for
 * every test. Account 0 lists two dues with an EMI button, and account 3 has none. A ticked
 * installment with the terms accepted opens the gateway screen with the fee and summary arrays.
 * Each test waits on the main looper for the adapter or label that the server's answer fills in
 * before it clicks. controller and activity are fields, so a test can pause and resume the same
 * screen.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.accordparent.TestUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeeDueDetailsActivityTest {
    private ActivityController<FeeDueDetailsActivity> controller;
    private FeeDueDetailsActivity activity;

    @Before
    public void login() throws Exception {
        TestUtil.login(RuntimeEnvironment.getApplication());
    }

    private FeeDueDetailsActivity open(int feeAccountId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeeDueDetailsActivity.class)
                .putExtra("FeeAccountId", feeAccountId);
        controller = Robolectric.buildActivity(FeeDueDetailsActivity.class, intent).setup();
        return controller.get();
    }

    /** Ticks the first installment and opens the terms dialog. */
    private Dialog selectFirstAndProceed() throws Exception {
        activity = open(0);
        ListView list = activity.findViewById(R.id.list_feepaiddetails);
        TestUtil.idleUntil(() -> list.getAdapter() != null);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chk_installment)).performClick();
        activity.findViewById(R.id.proceed_pay_tv).performClick();
        TestUtil.idleUntil(() -> PaymentFlow.dialogWith(R.id.chk_accept_terms_conditions) != null);
        return PaymentFlow.dialogWith(R.id.chk_accept_terms_conditions);
    }

    @Test
    public void listsTheDuesAndLabelsEmiWithTheCheapestPlan() throws Exception {
        activity = open(0);
        Button emi = activity.findViewById(R.id.proceed_pay_emi_ll);
        // The EMI label is filled only once the plans answer arrives, so the test waits for its
        // text rather than for the adapter.
        TestUtil.idleUntil(() -> emi.getText().toString().startsWith("Pay "));

        ListView list = activity.findViewById(R.id.list_feepaiddetails);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, emi.getVisibility());
        // The label pairs the cheapest plan's monthly amount and count with the fee balance 24550
        // on a second line.
        assertEquals("Pay 2291 @ 12 EMI\nFee 24550", emi.getText().toString());

        emi.performClick();
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrayQuestPlansActivity.class.getName(), plans.getComponent().getClassName());
        // With nothing ticked, the balance and the total passed on are both the whole 24550.
        assertEquals("24550", plans.getStringExtra("FeeBalance"));
        assertEquals("24550", plans.getStringExtra("TotalFeeBalance"));
    }

    @Test
    public void emiOnAnotherFinancingSourceAppliesForALoanOfTheWholeDue() throws Exception {
        // These are the same preferences Utility.getSharedPrefs opens, since mode 0 is
        // MODE_PRIVATE. Switching to enrollment 103 before opening moves EMI onto another
        // financing source, whose button reads Pay Through EMI.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit()
                .putString("studentEnrollmentIdKey", "103").putString("EnrollmentCode", "ENR-103").commit();
        activity = open(0);
        ListView list = activity.findViewById(R.id.list_feepaiddetails);
        TestUtil.idleUntil(() -> list.getAdapter() != null);
        Button emi = activity.findViewById(R.id.proceed_pay_emi_ll);
        assertEquals("Pay Through EMI", emi.getText().toString());

        emi.performClick();
        // The loan page starts only after the loan request answers, so the test waits for it.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlinePaymentActivity.class.getName(), page.getComponent().getClassName());
        // The whole due for this enrollment, 9025, is carried as the amount together with
        // application LA1001.
        assertEquals("https://loans.example/apply?application=LA1001&amount=9025", page.getStringExtra("PayOnlineUrl"));
    }

    @Test
    public void showsNoDataForAnAccountWithoutDues() throws Exception {
        // Account 3 has no dues on the stub server, so the no-data text shows instead of a list.
        activity = open(3);
        TextView noData = activity.findViewById(R.id.alert_message_text);
        TestUtil.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No Data Available", noData.getText().toString());
    }

    @Test
    public void continueWithTermsAcceptedOpensTheGatewayScreen() throws Exception {
        Dialog terms = selectFirstAndProceed();
        ((CheckBox) terms.findViewById(R.id.chk_accept_terms_conditions)).setChecked(true);
        terms.findViewById(R.id.btn_continue).performClick();

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPaymentGateWayActivity.class.getName(), pay.getComponent().getClassName());
        // The paying amount is sent as text in a double's format, 13050.0, while the balances
        // passed to the plans screen are whole numbers such as 24550.
        assertEquals("13050.0", pay.getStringExtra("payingAmount"));
        JSONArray fees = new JSONArray(pay.getStringExtra("jsonarray"));
        assertEquals(3, fees.length());
        assertEquals(10, fees.getJSONObject(2).getInt("PaymentTypeID"));
        assertEquals(150.0, fees.getJSONObject(2).getDouble("PaidAmount"), 0.001);
        JSONArray summary = new JSONArray(pay.getStringExtra("array"));
        assertEquals(2, summary.length());
        assertEquals(10050.0, summary.getJSONObject(0).getDouble("Balance"), 0.001);
        // Concession comes back as a string while Balance is a number, so each is read with its
        // own getter.
        assertEquals("1000", summary.getJSONObject(0).getString("Concession"));

        // back from the gateway screen the list reloads unticked: EMI offers the whole loan amount
        ListView list = activity.findViewById(R.id.list_feepaiddetails);
        // The reload is detected by the adapter object changing, because the row count stays the
        // same. The trigger is pausing and resuming the same controller.
        Object ticked = list.getAdapter();
        controller.pause().resume();
        TestUtil.idleUntil(() -> list.getAdapter() != ticked);
        activity.findViewById(R.id.proceed_pay_emi_ll).performClick();
        // With the tick cleared, EMI again passes the whole 24550.
        assertEquals("24550", shadowOf(activity).getNextStartedActivity().getStringExtra("FeeBalance"));
    }

    @Test
    public void continueWithoutAcceptingTheTermsOnlyWarns() throws Exception {
        Dialog terms = selectFirstAndProceed();
        // Continue without the box checked leaves the dialog up, shows a toast asking for the
        // terms and starts no screen.
        terms.findViewById(R.id.btn_continue).performClick();

        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        assertTrue(terms.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
