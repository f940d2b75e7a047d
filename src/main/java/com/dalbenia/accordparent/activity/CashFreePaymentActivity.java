/*
 * Runs a Cashfree web checkout for a fee order and then reconciles its outcome with the school
 * server. onCreate loads the organisation, branch, fee account, order, payment session and online
 * payment ids from shared preferences, registers this activity as the checkout callback and
 * launches the checkout. The verify and the failure callbacks lead to the same chain: query the
 * order status from the server, post that status and the raw response back as an online payment
 * update, then ask the server for the transaction status by payment id. A "Y" answer shows a
 * success dialog, and anything else shows a failure dialog that opens the cancellation screen;
 * either one closes this screen and the gateway selection screen. Each step checks connectivity
 * first and stops with a toast when offline.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashFreePaymentActivity extends AppCompatActivity implements CFCheckoutResponseCallback {
    private SharedPreferences mSharedPref;
    Context context;
    private SharedPreferences.Editor mEditor;
    /**
     * All are read from shared preferences in onCreate; organisationId, branchId and feeAccountId
     * must hold numeric strings because payment parses them as ints.
     */
    String organisationId, branchId, feeAccountId, orderID, paymentSessionID, onlinepaymentId;

    private ProgressDialog mProgress;
    private TransparentProgressDialog mProgressbar;
    private ConnectivityManager conMgr;
    private Activity activity;
    /**
     * Static handle to the live instance; the dialogs and alerts raised by the later network
     * callbacks are built on it.
     */
    public static Activity myActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_payment);
        myActivity = this;
        activity = this;
        context = getApplicationContext();
        mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Single editor reused to store the order status reported by the server.
        mEditor = mSharedPref.edit();
        mProgressbar = new TransparentProgressDialog(this, R.drawable.spinner_loading_imag);

        // The fallback is the field itself, which is still null at this point, so a missing key
        // leaves the id null.
        organisationId = mSharedPref.getString("orgnizationIdKey", organisationId);
        branchId = mSharedPref.getString("BranchIdKey", branchId);
        feeAccountId = mSharedPref.getString("FeeAccountID", feeAccountId);
        orderID = mSharedPref.getString("Payment_order_id", "");
        paymentSessionID = mSharedPref.getString("payment_session_id", "");
        onlinepaymentId = mSharedPref.getString("OnlinePaymentID", "");
        try {
            // Registered before doPayment so the SDK can report the outcome to onPaymentVerify or
            // onPaymentFailure; a CFException here is only printed, and the checkout is still
            // launched.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            e.printStackTrace();
        }
        doUPIIntentCheckoutPayment();
    }

    @Override
    public void onPaymentVerify(String orderID) {
        Log.e("onPaymentVerify", "verifyPayment triggered");
        paymentNetwork();
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID) {
        Log.e("onPaymentFailure " + orderID, cfErrorResponse.getMessage());
        paymentNetwork();
    }

    private void paymentNetwork() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            payment();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void payment() {
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface service = ApiClient.getClient1(context).create(ApiInterface.class);
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id, before the
        // request is made.
        Call<String> call = service.getCashFreeOrderStatus(Integer.parseInt(organisationId), Integer.parseInt(branchId), Integer.parseInt(feeAccountId), orderID, Utility.getSchoolApiKey(this));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    String responsestring = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(responsestring);
                        // getString throws JSONException when order_status is absent; the catch
                        // below handles it and the chain stops with only a printed trace.
                        String PaymentStatus = jsonObject.getString("order_status");
                        mEditor.putString("CashFree_Payment_order_status", PaymentStatus);
                        // commit() writes synchronously, so the stored status is on disk before
                        // the update request starts.
                        mEditor.commit();
                        // Case-sensitive: only exactly "PAID" maps to "Y", and any other status,
                        // including one in different case, maps to "N".
                        if (PaymentStatus.equals("PAID")) {
                            updateOnlinePaymentStatus(responsestring, "Y");
                        } else {
                            updateOnlinePaymentStatus(responsestring, "N");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(activity);
            }
        });
    }

    /**
     * Declared to throw JSONException because the details method parses the response again; the
     * exception reaches the catch in payment's onResponse.
     */
    private void updateOnlinePaymentStatus(String payment_response, String tran_status) throws JSONException {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            updateOnlinePaymentStatusDetails(payment_response, tran_status);
        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }

    }

    private void updateOnlinePaymentStatusDetails(String payment_response, String nTransactionStatus) throws JSONException {
        SharedPreferences mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Missing keys fall back to "0"; these ids go to the server as strings without being
        // parsed.
        String Organization_Id = mSharedPref.getString("orgnizationIdKey", "0");
        String Branch_Id = mSharedPref.getString("BranchIdKey", "0");
        String User_Id = mSharedPref.getString("UseridKey", "0");

        // Parsed again from the same text; a missing cf_order_id throws here, before any request
        // is sent.
        JSONObject jsonObject = new JSONObject(payment_response);
        String PaymentStatus = jsonObject.getString("order_status");
        String cforderid = jsonObject.getString("cf_order_id");

        // Fixed gateway identifier sent with every update from this screen.
        String PaymentGatewayID = "34";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("PaymentGatewayID", PaymentGatewayID);
        paramsMap.put("OrganisationID", Organization_Id);
        paramsMap.put("BranchID", Branch_Id);
        paramsMap.put("UserID", User_Id);
        paramsMap.put("OnlinePaymentID", onlinepaymentId);
        paramsMap.put("PaymentResponse", payment_response);
        paramsMap.put("TransactionStatus", nTransactionStatus);
        // The Cashfree order id fills both the receipt and the transaction number fields, and the
        // order status fills both the response code and the message fields.
        paramsMap.put("vpc_ReceiptNo", cforderid);
        paramsMap.put("vpc_TxnResponseCode", PaymentStatus);
        paramsMap.put("vpc_Message", PaymentStatus);
        paramsMap.put("vpc_TransactionNo", cforderid);
        paramsMap.put("apikey", Utility.getSchoolApiKey(getApplicationContext()));
        ApiInterface service = ApiClient.getClient1(context).create(ApiInterface.class);
        Call<String> call = service.UpdateOnlinePaymentStatus(paramsMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any non-null body counts as accepted; its content is not inspected before the
                // status lookup.
                if (response != null && response.body() != null) {
                    getTransactionStatusByPaymentIdNetwork();
                } else {
                    Utility.showAlertDialog(myActivity);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    private void getTransactionStatusByPaymentIdNetwork() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getTransactionStatusByPaymentId();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }

    }

    private void getTransactionStatusByPaymentId() {
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
        // Read from the "online_ID" key, which is a different key from the "OnlinePaymentID" value
        // sent in the update.
        String OnlinePaymentID = mSharedPref.getString("online_ID", "");
        ApiInterface service = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<String> call = service.getTransactionStatusByPaymentId(OnlinePaymentID, Utility.getSchoolApiKey(getApplicationContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (response != null && response.body() != null) {
                    // Case-insensitive: "Y" or "y" means paid; any other body, including "N",
                    // shows the failure dialog.
                    if (response.body().equalsIgnoreCase("Y")) {
                        showSuccessOrderDialog();
                    } else {
                        showCancelOrderDialog();
                    }
                } else {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    private void showSuccessOrderDialog() {
        // Not cancellable, so the user must press OK, which closes the gateway selection screen if
        // it is still alive and then this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myActivity, R.style.MyDialogTheme));
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (SelectPaymentGateWayActivity.mActivityObj != null) {
                            SelectPaymentGateWayActivity.mActivityObj.finish();
                        }
                        finish();

                    }
                });

        builder.setTitle("Acknowledgement");
        builder.setMessage("Dear Parent your payment is successful");
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    private void showCancelOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myActivity, R.style.MyDialogTheme));
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The extras tell the cancellation screen where it came from and where to
                        // go next; the navigation and gateway selection screens are then finished,
                        // so neither remains behind it.
                        Intent intent = new Intent(getApplicationContext(), TransactionCancelACtivity.class);
                        intent.putExtra("ToActivity", "feedetails");
                        intent.putExtra("FromActivity", "PaymentCancel");
                        startActivity(intent);
                        if (NavigationActivity.mActivityObj != null) {
                            NavigationActivity.mActivityObj.finish();
                        }
                        if (SelectPaymentGateWayActivity.mActivityObj != null) {
                            SelectPaymentGateWayActivity.mActivityObj.finish();
                        }
                        finish();
                    }
                });

        builder.setTitle("Acknowledgement");
        builder.setMessage("Transaction Failed");
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    public void doUPIIntentCheckoutPayment() {
        try {
            // Uses the production environment with the session and order ids read in onCreate.
            CFSession cfSession = new CFSession.CFSessionBuilder()
                    .setEnvironment(CFSession.Environment.PRODUCTION)
                    .setPaymentSessionID(paymentSessionID)
                    .setOrderId(orderID).build();

            // Only the navigation bar colours of the web checkout are themed.
            CFWebCheckoutTheme cfTheme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                    .setNavigationBarBackgroundColor("#98a7e2")
                    .setNavigationBarTextColor("#ffffff")
                    .build();
            CFWebCheckoutPayment cfwebPayment = new CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                    .setSession(cfSession)
                    .setCFWebCheckoutUITheme(cfTheme)
                    .build();
            // A CFException here opens no checkout screen and shows the alert instead.
            CFPaymentGatewayService.getInstance().doPayment(CashFreePaymentActivity.this, cfwebPayment);
        } catch (CFException e) {
            e.printStackTrace();
            Utility.showAlertDialog(activity);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow acts as back and reports the item as handled.
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on each resume under the payment gateway selection event name, with the stored
        // user name or its default.
        SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
        String username = pref.getString("usernamekey", "");

        Bundle bundle = new Bundle();
        bundle.putString("user_name", username);
        FirebaseAnalytics.getInstance(this).logEvent("PAGE_PAYMENT_GATEWAY_SELECTION", bundle);
    }

}
