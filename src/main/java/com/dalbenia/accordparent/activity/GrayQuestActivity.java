/*
 * Starts a fee payment through GQPaymentSDK using amounts passed in the launching intent, then
 * reports the SDK's result back to the school server. onCreate chooses one of two paths. With
 * IsPaymentGateway set, it reuses the passed OnlinePaymentID and fetches gateway parameters.
 * Otherwise it first saves a pending bucket payment to obtain onlinePaymentId and then fetches the
 * credentials. Both paths build the same payObject, call GQPaymentSDK.initiate and set
 * isSDKInitiated, which lets onResume close the activity. The listener callbacks read type, event
 * and status from the SDK result, set transactionStatus and post it to the server; an accepted
 * monthly-EMI result also saves a loan application.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.grayquest.android.payment.sdk.GQPaymentSDK;
import com.grayquest.android.payment.sdk.GQPaymentSDKListener;
import com.dalbenia.accordparent.model.GrayQuestDetailsModel;
import com.dalbenia.accordparent.model.OnlinePaymentParametersModel;
import com.dalbenia.accordparent.model.SavingResponseModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GrayQuestActivity extends AppCompatActivity implements GQPaymentSDKListener
{
    private Context context;
    private Activity myActivity;
    /**
     * Both amounts default to "0" and are replaced from the extras in onCreate. totalFeeBalance is
     * sent as fee_amount and LoanAmount. feeBalance is sent as payable_amount and
     * TotalBulkPaidAmount.
     */
    private String totalFeeBalance="0";
    private String feeBalance="0";
    /**
     * On the gateway path this comes from the OnlinePaymentID extra. Otherwise it is the Message
     * of a successful bucket-payment save. onSuccess posts a status only when it is non-empty;
     * onFailed posts regardless.
     */
    private String onlinePaymentId="0";
    /**
     * Stays empty until an SDK callback sets it. It becomes "L" for an accepted EMI loan, "Y" or
     * "N" for a captured direct payment, and "N" after any failure. onCancel reads it to decide
     * whether to open the cancel screen.
     */
    private String transactionStatus = "";
    /**
     * Read from the extras on the gateway path; getPayOnlineResult overwrites it with 37 on the
     * other path. Every status update sends it.
     */
    private int paymentGatewayId;
    private int feeAccountId;
    private String academicYearId="0";
    private String classId="0";
    /**
     * Chooses the start path in onCreate and whether onCancel closes the other payment screens.
     */
    private boolean isPaymentGateway=false;
    /**
     * Set only right after GQPaymentSDK.initiate; onResume checks it to decide whether to finish.
     */
    private boolean isSDKInitiated=false;

    private static final String TAG = GrayQuestActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gray_quest);

        myActivity = this;
        context = getApplicationContext();

        // Each key falls back to "0", 0 or false when absent.
        Bundle bundle = getIntent().getExtras();
        isPaymentGateway = bundle.getBoolean("IsPaymentGateway",false);
        feeBalance = bundle.getString("FeeBalance","0");
        totalFeeBalance = bundle.getString("TotalFeeBalance","0");

        academicYearId = bundle.getString("AcademicYearId","0");
        classId = bundle.getString("ClassId","0");

        // The gateway path needs PaymentGatewayID and FeeAccountID before fetching parameters, so
        // both are read only here.
        if(isPaymentGateway) {
            paymentGatewayId = bundle.getInt("PaymentGatewayID",0);
            feeAccountId = bundle.getInt("FeeAccountID",0);

            onlinePaymentId = bundle.getString("OnlinePaymentID","0");

            // Gateway path: the payment record already exists, so the flow goes straight to
            // fetching credentials.
            getOnlinePaymentDetails();
        }
        else
        {
            // Non-gateway path: a payment record must be created first, and its id becomes
            // onlinePaymentId.
            getDetails();
        }

    }

    private void getDetails()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // get NetworkInfo object by ConnectivityManager object
        NetworkInfo net_info = connectivityManager.getActiveNetworkInfo();
        // The chain starts only when an active network is both available and connected. Otherwise
        // a toast is shown and nothing else is started, so the activity stays open.
        if (net_info != null && net_info.isAvailable() && net_info.isConnected())
        {
            getPayOnlineResult();
        } else
        {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step of the non-gateway path, reached only after getPayOnlineResult has stored
     * onlinePaymentId. It fetches the client id, secret and API key for the stored organisation
     * and branch, builds the SDK request and starts the SDK.
     */
    private void getGrayQuestDetails()
    {
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);

        final SharedPreferences sharedPref =
                getSharedPreferences("", Context.MODE_PRIVATE);
        String organizationId = sharedPref.getString("orgnizationIdKey", "0");
        String branchId = sharedPref.getString("BranchIdKey", "0");
        String apiKey = Utility.getSchoolApiKey(getApplicationContext());

        Call<GrayQuestDetailsModel> call = apiService.GetGrayQuestDetails(organizationId,branchId,apiKey);
        call.enqueue(new Callback<GrayQuestDetailsModel>() {
            @Override
            public void onResponse(Call<GrayQuestDetailsModel> call, Response<GrayQuestDetailsModel> response) {
                // Without a body the shared alert dialog is shown, and the SDK is not started.
                if (response != null && response.body() != null) {
                    GrayQuestDetailsModel grayQuestDetailsModel = response.body();

                    String clientId = grayQuestDetailsModel.getClientId();
                    String clientSecret = grayQuestDetailsModel.getClientSecret();
                    String gqApiKey = grayQuestDetailsModel.getGqApiKey();

                    // The stored enrollment code becomes the SDK's student_id. The Father_phone
                    // value, or "" if absent, becomes customer_number.
                    String enrollmentCode = sharedPref.getString("EnrollmentCode", "0");
                    String customerNumber = sharedPref.getString("Father_phone", "");

                    JSONObject payObject = new JSONObject();
                    JSONObject auth = new JSONObject();

                    // Each group of puts has its own try block, so an exception in one group does
                    // not skip the groups after it.
                    try {
                        auth.put("client_id", clientId);
                        auth.put("client_secret_key", clientSecret);
                        auth.put("gq_api_key", gqApiKey);
                        payObject.put("auth", auth);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject customization = new JSONObject();
                    try {
                        customization.put("fee_helper_text", "Do not include any charges");
                        customization.put("theme_color", "2C2B6B");
                        payObject.put("customization", customization);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        payObject.put("student_id", enrollmentCode);
                        // Fixed at false, so the amounts below are passed as they are.
                        payObject.put("fee_editable", false);
                        payObject.put("env", "live");
                        payObject.put("customer_number", customerNumber);
                        // fee_amount carries the total balance, while payable_amount carries the
                        // amount due now.
                        payObject.put("fee_amount", totalFeeBalance);
                        payObject.put("payable_amount", feeBalance);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Prefill data comes from Utility and is passed to initiate alongside
                    // payObject.
                    JSONObject prefillObject = Utility.getGQPrefill(context);

                    Log.e(TAG, prefillObject.toString());

                    /**
                     * This method will initiate the sdk with payObject and prefillObject
                     */
                    GQPaymentSDK.initiate(GrayQuestActivity.this, payObject, prefillObject);
                    // Set after initiate so that the next onResume finishes this activity.
                    isSDKInitiated = true;
                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<GrayQuestDetailsModel> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    /**
     * First step of the non-gateway path. It posts a bucket payment record for the stored student,
     * branch and user with the passed academic year, class and amount. On status 1 it continues to
     * getGrayQuestDetails.
     */
    private void getPayOnlineResult() {


        SharedPreferences sharedPreferences = getSharedPreferences("", MODE_PRIVATE);
        String organisationId = sharedPreferences.getString("orgnizationIdKey", "0");
        String branchId = sharedPreferences.getString("BranchIdKey", "0");
        String userId = sharedPreferences.getString("UseridKey", "0");
        String userName = sharedPreferences.getString("EnrollmentCode", "0");
        String sID = sharedPreferences.getString("studentEnrollmentIdKey", "0");

        HashMap<String, String> paymentMap = new HashMap<String, String>();

        paymentMap.put("OrganisationID", organisationId);
        paymentMap.put("UserId", userId);
        // The gateway id is fixed at 37 here and stored in the field, so the later status update
        // sends the same value.
        paymentGatewayId = 37;
        paymentMap.put("PaymentGatewayID", String.valueOf(paymentGatewayId));
        paymentMap.put("SID", sID);
        paymentMap.put("BranchID", branchId);
        paymentMap.put("AcademicYearID", academicYearId);
        // TotalBulkPaidAmount carries feeBalance, not totalFeeBalance.
        paymentMap.put("TotalBulkPaidAmount", feeBalance);
        paymentMap.put("UserName", userName);
        paymentMap.put("ClassID", classId);
        paymentMap.put("apikey", Utility.getSchoolApiKey(getApplicationContext()));

        ApiInterface apiInterface = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<SavingResponseModel> call = apiInterface.PayOnlineBucketPaymentWithOutStatus(paymentMap);
        call.enqueue(new Callback<SavingResponseModel>() {
            @Override
            public void onResponse(Call<SavingResponseModel> call, Response<SavingResponseModel> response) {
                if (response != null && response.body() != null) {
                    SavingResponseModel savingResponseModel = response.body();
                    // Any status other than 1 stops the chain with the alert dialog, and the SDK
                    // is never started.
                    if (savingResponseModel.getStatus() == 1) {
                        // On success the Message field carries the new payment id; for example, a
                        // message of "5012" becomes onlinePaymentId "5012".
                        onlinePaymentId = savingResponseModel.getMessage();
                        getGrayQuestDetails();
                    }
                    else
                    {
                        Utility.showAlertDialog(myActivity);
                    }

                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }

            }

            @Override
            public void onFailure(Call<SavingResponseModel> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    private void getOnlinePaymentDetails()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // get NetworkInfo object by ConnectivityManager object
        NetworkInfo net_info = connectivityManager.getActiveNetworkInfo();
        // Same connectivity check as getDetails, guarding the gateway path.
        if (net_info != null && net_info.isAvailable() && net_info.isConnected())
        {
            getOnlinePaymentParameters();
        } else
        {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Gateway-path counterpart of getGrayQuestDetails. Here the credentials arrive as a list of
     * parameter/value rows for the gateway id and fee account, not as a single object.
     */
    private void getOnlinePaymentParameters()
    {

        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);

        final SharedPreferences sharedPref =
                getSharedPreferences("", Context.MODE_PRIVATE);
        String organizationId = sharedPref.getString("orgnizationIdKey", "0");
        String branchId = sharedPref.getString("BranchIdKey", "0");
        String apiKey = Utility.getSchoolApiKey(getApplicationContext());

        Call<ArrayList<OnlinePaymentParametersModel>> call = apiService.GetOnlinePaymentParameters(organizationId,branchId,paymentGatewayId,feeAccountId,apiKey);
        call.enqueue(new Callback<ArrayList<OnlinePaymentParametersModel>>() {
            @Override
            public void onResponse(Call<ArrayList<OnlinePaymentParametersModel>> call, Response<ArrayList<OnlinePaymentParametersModel>> response) {
                if (response != null && response.body() != null) {
                    ArrayList<OnlinePaymentParametersModel> paymentParametersList = response.body();

                    // Any credential missing from the list stays "", and auth is sent with that
                    // empty value.
                    String clientId = "";
                    String clientSecret = "";
                    String gqApiKey = "";

                    // Names are matched case-insensitively. If a name occurs more than once, the
                    // last row wins, and rows with other names are ignored.
                    for(OnlinePaymentParametersModel model: paymentParametersList)
                    {
                        if(model.getParameter().equalsIgnoreCase("Client_Id"))
                        {
                            clientId = model.getValue();
                        }

                        else if(model.getParameter().equalsIgnoreCase("Client_secret"))
                        {
                            clientSecret = model.getValue();
                        }
                        else if(model.getParameter().equalsIgnoreCase("API_KEY"))
                        {
                            gqApiKey = model.getValue();
                        }
                    }

                    String enrollmentCode = sharedPref.getString("EnrollmentCode", "0");
                    String customerNumber = sharedPref.getString("Father_phone", "");

                    JSONObject payObject = new JSONObject();
                    JSONObject auth = new JSONObject();

                    try {
                        auth.put("client_id", clientId);
                        auth.put("client_secret_key", clientSecret);
                        auth.put("gq_api_key", gqApiKey);
                        payObject.put("auth", auth);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject customization = new JSONObject();
                    try {
                        customization.put("fee_helper_text", "Do not include any charges");
                        customization.put("theme_color", "2C2B6B");
                        payObject.put("customization", customization);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        payObject.put("student_id", enrollmentCode);
                        payObject.put("fee_editable", false);
                        payObject.put("env", "live");
                        payObject.put("customer_number", customerNumber);
                        payObject.put("fee_amount", totalFeeBalance);
                        payObject.put("payable_amount", feeBalance);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The request from here on matches the non-gateway path, so a change to either
                    // payObject build usually applies to both.
                    JSONObject prefillObject = Utility.getGQPrefill(context);

                    /**
                     * This method will initiate the sdk with payObject and prefillObject
                     */
                    GQPaymentSDK.initiate(GrayQuestActivity.this, payObject, prefillObject);
                    // Same role as in getGrayQuestDetails: the next resume ends this activity.
                    isSDKInitiated = true;
                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OnlinePaymentParametersModel>> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The flag is false until initiate has been called, so earlier resumes leave the activity
        // open.
        if(isSDKInitiated) {
            finish();
        }
    }

    @Override
    public void onSuccess(JSONObject paymentResult) {
        Log.e(TAG, "onSuccess: "+paymentResult);

        String loanApplicationId = "";
        String paymentType = "";
        String paymentEvent = "";
        boolean isLoanAccepted = false;

        try {
            if(paymentResult.has("data"))
            {
                JSONObject dataObject = paymentResult.getJSONObject("data");
                if(dataObject.has("application_id"))
                {
                    loanApplicationId = dataObject.getString("application_id");
                }

                if(dataObject.has("event"))
                {
                    paymentEvent = dataObject.getString("event");
                }
            }

            if(paymentResult.has("type"))
            {
                paymentType = paymentResult.getString("type");
            }

            if(paymentResult.has("status"))
            {
                isLoanAccepted = paymentResult.getBoolean("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // MONTHLY-EMI needs status true and a usable application id. For example, type
        // "monthly-emi", status true and application_id "A1" save the loan application and, if
        // onlinePaymentId is set, post status "L".
        if(paymentType.equalsIgnoreCase("MONTHLY-EMI"))
        {
            if(isLoanAccepted) {
                // The comparison with the text "null" catches a JSON null that getString turned
                // into a string.
                if (loanApplicationId != null && loanApplicationId.length()>0 && !loanApplicationId.equalsIgnoreCase("null")) {
                    saveLoanApplication(loanApplicationId);

                    if(onlinePaymentId.length()>0) {
                        transactionStatus = "L";
                        updateOnlinePaymentStatus(paymentResult);
                    }
                }
            }
        }

       else  if(paymentType.equalsIgnoreCase("DIRECT"))
        {
            // Only the captured event posts a status for a direct payment. For example, DIRECT
            // with dt.payment.captured and status false posts "N", and with status true posts "Y".
            if(paymentEvent.equalsIgnoreCase("dt.payment.captured"))
            {
                if(onlinePaymentId.length()>0)
                {
                    transactionStatus  = "N";

                    if(isLoanAccepted) {
                        transactionStatus = "Y";
                        }

                    updateOnlinePaymentStatus(paymentResult);
                }
            }

        }

    }

    @Override
    public void onFailed(JSONObject paymentResult) {
        Log.e(TAG, "onFailed: "+paymentResult);

        String paymentType = "";
        String paymentEvent = "";

        try {
            if(paymentResult.has("data"))
            {
                JSONObject jsonObject = paymentResult.getJSONObject("data");
                if(jsonObject.has("event"))
                {
                    paymentEvent = jsonObject.getString("event");
                }
            }

            if(paymentResult.has("type"))
            {
                paymentType = paymentResult.getString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(paymentType.equalsIgnoreCase("DIRECT") && paymentEvent.equalsIgnoreCase("dt.payment.failed") && onlinePaymentId.length() > 0)
        {
            transactionStatus = "N";
        }
        else
        {
            transactionStatus  = "N";
        }
        // The update is queued before finish, and Retrofit delivers its result to the callback
        // asynchronously.
        updateOnlinePaymentStatus(paymentResult);
        finish();

        /* Payment failed. */
    }

    @Override
    public void onCancel(JSONObject paymentResult) {
        Log.e(TAG, "onCancel: "+paymentResult);
        /* Payment cancelled. */

        if(isPaymentGateway) {
            if(transactionStatus.equalsIgnoreCase("N")) {
                Intent intent = new Intent(getApplicationContext(), TransactionCancelACtivity.class);
                intent.putExtra("ToActivity", "feedetails");
                intent.putExtra("FromActivity", "PaymentCancel");
                startActivity(intent);

                // The static activity references may be null when those screens are not alive, so
                // each is checked before finish.
                if (Theme2HomeActivity.mActivityObj != null) {
                    Theme2HomeActivity.mActivityObj.finish();
                }
            }

            if (SelectPaymentGateWayActivity.mActivityObj != null)
            {
                SelectPaymentGateWayActivity.mActivityObj.finish();
            }
        }
            finish();

    }

    /**
     * Uses the application context for the connectivity check and toast. When offline, the status
     * is not posted and only the toast is shown.
     */
    private void updateOnlinePaymentStatus(JSONObject paymentResponse) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // get NetworkInfo object by ConnectivityManager object
        NetworkInfo net_info = connectivityManager.getActiveNetworkInfo();
        if (net_info != null && net_info.isAvailable() && net_info.isConnected()) {
            // Passes the current transactionStatus, so callers must set it before calling.
            updateOnlinePaymentStatusDetails(paymentResponse,transactionStatus);
        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateOnlinePaymentStatusDetails(JSONObject paymentResponse,String status)
    {

        SharedPreferences sharedPreferences = context.getSharedPreferences("", MODE_PRIVATE);
        String organizationID = sharedPreferences.getString("orgnizationIdKey", "0");
        String branchID = sharedPreferences.getString("BranchIdKey", "0");
        String userID = sharedPreferences.getString("UseridKey", "0");

        String paymentMessageDetails = "";
        String transactionNo = "";
        String receiptNo = "";
        String txnCode = "";

        // Gateway detail fields are taken from the result only for "Y" or "N". For "L" they stay
        // empty, and only the raw response and status describe the result.
        if(status.equalsIgnoreCase("Y") || status.equalsIgnoreCase("N")) {
            try {
                if (paymentResponse.has("data")) {
                    JSONObject jsonObject = paymentResponse.getJSONObject("data");

                    // The mapping is application_code to vpc_TxnResponseCode, customer_code to
                    // vpc_ReceiptNo, order_code to vpc_TransactionNo and event to vpc_Message.
                    if (jsonObject.has("application_code")) {
                        txnCode = jsonObject.getString("application_code");
                    }

                    if (jsonObject.has("customer_code")) {
                        receiptNo = jsonObject.getString("customer_code");
                    }

                    if (jsonObject.has("order_code")) {
                        transactionNo = jsonObject.getString("order_code");
                    }

                    if (jsonObject.has("event")) {
                        paymentMessageDetails = jsonObject.getString("event");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> paymentMap = new HashMap<String, String>();
        paymentMap.put("PaymentGatewayID", String.valueOf(paymentGatewayId));
        paymentMap.put("OrganisationID", organizationID);
        paymentMap.put("BranchID", branchID);
        paymentMap.put("UserID", userID);
        paymentMap.put("OnlinePaymentID", onlinePaymentId);
        // The full SDK result is sent as text alongside the extracted fields.
        paymentMap.put("PaymentResponse", paymentResponse.toString());
        paymentMap.put("TransactionStatus", status);
        paymentMap.put("vpc_ReceiptNo", receiptNo);
        paymentMap.put("vpc_TxnResponseCode", txnCode);
        paymentMap.put("vpc_Message", paymentMessageDetails);
        paymentMap.put("vpc_TransactionNo", transactionNo);

        paymentMap.put("apikey", Utility.getSchoolApiKey(getApplicationContext()));

        ApiInterface apiInterface = ApiClient.getClient1(this.context).create(ApiInterface.class);
        Call<String> call = apiInterface.UpdateOnlinePaymentStatus(paymentMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful body is not examined; only a missing body or a failed call shows
                // the alert dialog.
                if (response != null && response.body() != null) {

                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    private void saveLoanApplication(String loanApplicationId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // get NetworkInfo object by ConnectivityManager object
        NetworkInfo net_info = connectivityManager.getActiveNetworkInfo();
        if (net_info != null && net_info.isAvailable() && net_info.isConnected())
        {
            // Called only from the EMI branch of onSuccess, before the "L" status update is
            // queued; the two requests are independent.
            saveStudentLoanApplication(loanApplicationId);
        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the SDK's loan application id together with the student, branch and user
     * identifiers. The academic year here comes from the stored academicyearIdKey, not from the
     * AcademicYearId extra that getPayOnlineResult sends.
     */
    private void saveStudentLoanApplication(String loanApplicationId) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("", MODE_PRIVATE);
        String organizationID = sharedPreferences.getString("orgnizationIdKey", "0");
        String branchID = sharedPreferences.getString("BranchIdKey", "0");
        String academicYearID = sharedPreferences.getString("academicyearIdKey", "0");
        String userID = sharedPreferences.getString("UseridKey", "0");
        String branchSectionID = sharedPreferences.getString("BranchSectionIDKey", "0");
        String studentEnrollmentID = sharedPreferences.getString("studentEnrollmentIdKey", "0");
        String studentEnrollmentCode = sharedPreferences.getString("EnrollmentCode", "0");

        String mobile = sharedPreferences.getString("Father_phone", "");

        HashMap<String, String> paymentMap = new HashMap<String, String>();

        paymentMap.put("application_id", loanApplicationId);
        paymentMap.put("OrganisationID", organizationID);
        paymentMap.put("BranchID", branchID);
        paymentMap.put("AcademicYearID", academicYearID);
        paymentMap.put("BranchSectionID", branchSectionID);
        paymentMap.put("StudentEnrollmentID", studentEnrollmentID);
        paymentMap.put("UserID", userID);
        // The loan amount is the total balance, the same value sent to the SDK as fee_amount.
        paymentMap.put("LoanAmount", totalFeeBalance);
        paymentMap.put("StudentEnrollmentCode", studentEnrollmentCode);
        paymentMap.put("Mobile", mobile);
        paymentMap.put("apikey", Utility.getSchoolApiKey(getApplicationContext()));

        ApiInterface apiInterface = ApiClient.getClient1(this.context).create(ApiInterface.class);
        Call<SavingResponseModel> call = apiInterface.SaveStudentLoanApplication(paymentMap);
        call.enqueue(new Callback<SavingResponseModel>() {
            @Override
            public void onResponse(Call<SavingResponseModel> call, Response<SavingResponseModel> response) {
                // The saved result is not read; only a missing body or a failed call shows the
                // alert dialog.
                if (response != null && response.body() != null) {

                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<SavingResponseModel> call, Throwable t) {
                Utility.showAlertDialog(myActivity);
            }
        });
    }
}
