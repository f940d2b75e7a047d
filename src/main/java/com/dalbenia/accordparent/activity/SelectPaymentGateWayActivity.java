/*
 * Collects a pending fee payment for one student, lets the parent pick an online payment gateway
 * and hands off to the screen for that gateway. onCreate reads identity values from shared
 * preferences and the amount, fee JSON and optional transaction ID from the launching intent.
 * setUps then renders the fee breakdown, and GetPaymentGateways fills a radio group from the
 * server. The pay button in onClick sends the selection through one of two validating calls, and
 * any status other than 1 opens a dialog whose proceed button falls back to an unvalidated call. A
 * successful response starts OnlinePaymentActivity, GrayQuestActivity or, after a further CashFree
 * order request, CashFreePaymentActivity, depending on the gateway ID and the path taken.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.DB.MyClassBoardDB;
import com.dalbenia.accordparent.model.GatewayModelClass;
import com.dalbenia.accordparent.model.JsonModelClass;
import com.dalbenia.accordparent.model.PayOnlineValidateTimeModel;
import com.dalbenia.accordparent.model.SavingResponseModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for paynow and both dialog buttons, telling them apart by reference
 * in onClick.
 */
public class SelectPaymentGateWayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SelectPaymentGateWayActivity.class.getName();
    TextView branchName, studentName, enrollmentCode, className, amount;
    Button paynow;
    RadioGroup gatewayGroup;
    /**
     * ID of the checked gateway radio button, which equals the server's PaymentGatewayID; 0 means
     * nothing is checked yet and blocks payment in onClick.
     */
    int gateWayID = 0;
    private String schoolUrl,stdRefCode;
    private ConnectivityManager conMgr;
    /**
     * opconcessionStr is built in setUps from installment and concession pairs; it starts empty
     * and stays empty when the fee array has no rows or fails to parse.
     */
    String organisationId, branchId, mBranch, mUserId, mClassId, mStudentEnrollmentID, studentEnrollmentCode,
            mAcademicYearId, mEnrollmentCode, mName, mClass, mSection, opconcessionStr = "";
    /**
     * payingAmount, jsonarray and array come from intent extras; jsonarray is sent to the server
     * as dtfeejson and supplies FeeAccountID, while array drives the fee table and the concession
     * string.
     */
    String payingAmount, jsonarray, array, transactionId, username, gatewayName;
    private String totalFeeBalance = "";

    Dialog mPayOnlineDialog;
    TextView mPayOnlineAlertText, mShowNodataText;
    Button mCancel, mProceedAnyway;
    private SpannableString content;
    TableLayout tl_feedetails;
    /**
     * Static reference to the current instance, passed to Utility.showAlertDialog from the
     * Retrofit callbacks; each onCreate overwrites it.
     */
    public static Activity mActivityObj;
    private Typeface mLatoFont;
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;
    MyClassBoardDB db = null;
    /**
     * Taken from the first object of jsonarray; stays 0 if that JSON cannot be parsed, and is sent
     * with the gateway list and CashFree requests.
     */
    int feeAccountID;
    private TransparentProgressDialog mProgressbar;
    ArrayList<GatewayModelClass> mGatewayList = new ArrayList<>();
    /**
     * Formats amounts with at most two decimals and no trailing zeros, so 1000.0 shows as "1000"
     * and 1180.456 as "1180.46".
     */
    DecimalFormat df = new DecimalFormat("###.##");
    ArrayList<JsonModelClass> mList = new ArrayList<JsonModelClass>();
    /**
     * Base of the web checkout URL; the online payment ID and, with an offer, the concession
     * string are appended to it.
     */
    private String payOnLineUrl = "";
    LinearLayout mTransactionIdLL, mInclusiveTaxesLL;
    TextView mTransactionId;
    /**
     * When true, the web checkout URL also carries OPConcession on the validated and
     * proceed-anyway paths; the school store path never adds it.
     */
    private boolean isAvailOffer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateways);
        mActivityObj = this;
        mLatoFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        getSupportActionBar().setTitle("Online Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSharedPref = getSharedPreferences("", MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        stdRefCode = mSharedPref.getString("StudentReferenceCode", "");
        schoolUrl = mSharedPref.getString("schoolNameURLkey", "");
        // The default passed is the field's current value, null at this point, so a missing key
        // leaves the field null; organisationId and branchId are later fed to Integer.parseInt.
        mUserId = mSharedPref.getString("UseridKey", mUserId);
        mClassId = mSharedPref.getString("ClassidKey", mClassId);
        mStudentEnrollmentID = mSharedPref.getString("studentEnrollmentIdKey", mStudentEnrollmentID);
        studentEnrollmentCode = mSharedPref.getString("EnrollmentCode", studentEnrollmentCode);
        mAcademicYearId = mSharedPref.getString("academicyearIdKey", mAcademicYearId);
        branchId = mSharedPref.getString("BranchIdKey", branchId);
        organisationId = mSharedPref.getString("orgnizationIdKey", organisationId);
        mBranch = mSharedPref.getString("branchnameKey", mBranch);
        // mEnrollmentCode and studentEnrollmentCode both read the EnrollmentCode key; the first is
        // displayed, the second is sent as UserName.
        mEnrollmentCode = mSharedPref.getString("EnrollmentCode", mEnrollmentCode);
        Log.e(TAG, "mEnrollmentCode======" + mEnrollmentCode);
        mName = mSharedPref.getString("Name", mName);
        mClass = mSharedPref.getString("AcademicClassName", mClass);
        mSection = mSharedPref.getString("AcademicSection", mSection);

        payOnLineUrl = "https://payments.example/OnlinePayment_App.aspx?postData=";

        // getExtras() is used without a null check, so this screen must be started with extras;
        // the academic year from the intent replaces the one just read from preferences,
        // defaulting to "0".
        Bundle b = getIntent().getExtras();
        mAcademicYearId = getIntent().getExtras().getString("AcademicYearId", "0");
        totalFeeBalance = b.getString("TotalFeeBalance", "0");
        // transactionId stays null unless the extra exists; a non-empty value switches the pay
        // button to the school store call and shows the transaction and inclusive-taxes rows.
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getExtras().getString("transactionId", "");
        }
        payingAmount = getIntent().getExtras().getString("payingAmount", payingAmount);
        jsonarray = getIntent().getExtras().getString("jsonarray", jsonarray);
        array = getIntent().getExtras().getString("array", array);
        isAvailOffer = getIntent().getExtras().getBoolean("AvailOffer");
        // Only the first element of jsonarray is read for FeeAccountID; a parse error is printed
        // and leaves feeAccountID at 0.
        try {
            JSONArray mJsonArray = new JSONArray(jsonarray);
            feeAccountID = mJsonArray.getJSONObject(0).getInt("FeeAccountID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setUps must run before GetPaymentGateways because the gateway callback adds radio
        // buttons to gatewayGroup and toggles paynow, both looked up in setUps.
        setUps();
        GetPaymentGateways();
    }

    /**
     * Builds the dialog shown when validation returns a non-1 status, looks up the screen views,
     * and renders one table row per fee installment from the array extra, also computing
     * opconcessionStr and filling the header labels and amount.
     */
    private void setUps() {
        mPayOnlineDialog = new Dialog(this);
        mPayOnlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPayOnlineDialog.setContentView(R.layout.dialog_payonline);
        // Not cancelable, so the dialog closes only through Cancel, which finishes the activity,
        // or Proceed anyway, which calls payOnline.
        mPayOnlineDialog.setCancelable(false);
        mPayOnlineAlertText = mPayOnlineDialog.findViewById(R.id.txv_text);
        mCancel = mPayOnlineDialog.findViewById(R.id.btn_cancel);
        mProceedAnyway = mPayOnlineDialog.findViewById(R.id.btn_proceed_anyway);

        mPayOnlineAlertText.setTypeface(mLatoFont);
        mCancel.setTypeface(mLatoFont, Typeface.BOLD);
        mProceedAnyway.setTypeface(mLatoFont, Typeface.BOLD);
        mCancel.setOnClickListener(this);
        mProceedAnyway.setOnClickListener(this);

        mShowNodataText = findViewById(R.id.alert_message_text);
        mShowNodataText.setText("Currently Online payment facility is not available.Please pay at school.");
        mShowNodataText.setVisibility(View.GONE);
        mShowNodataText.setTypeface(mLatoFont);
        tl_feedetails = findViewById(R.id.tl_feedetails);
        paynow = findViewById(R.id.proceed_pay_tv);
        mProgressbar = new TransparentProgressDialog(SelectPaymentGateWayActivity.this,
                R.drawable.spinner_loading_imag);
        branchName = findViewById(R.id.branch);
        studentName = findViewById(R.id.studentname);
        className = findViewById(R.id.classname);
        enrollmentCode = findViewById(R.id.enrollmentcode);
        amount = findViewById(R.id.amount);
        gatewayGroup = findViewById(R.id.paymenttype);
        mTransactionId = findViewById(R.id.txv_transaction_id);
        mTransactionIdLL = findViewById(R.id.ll_transaction_id);
        mInclusiveTaxesLL = findViewById(R.id.ll_inclusive_taxes);

        try {
            // Clearing the table and list first keeps rows from doubling if this runs again.
            tl_feedetails.removeAllViews();
            JSONArray mJsonArray = new JSONArray(array);
            mList.clear();
            // Each installment contributes "ID-Concession$" and the last "$" is removed
            // afterwards, so installments 3 with concession "0" and 5 with "100" give "3-0$5-100";
            // the pairs keep the JSON order, not the sorted order.
            StringBuilder opconcession = new StringBuilder();
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject jsonObj = mJsonArray.getJSONObject(i);
                opconcession.append(jsonObj.getInt("FeeInstallmentID"))
                        .append("-")
                        .append(jsonObj.getString("Concession"))
                        .append("$");
                int FeeInstallmentID = jsonObj.getInt("FeeInstallmentID");
                String InstallmentName = jsonObj.getString("InstallmentName");
                String FeeType = jsonObj.getString("FeeType");
                String Balance = jsonObj.getString("Balance");
                // GST is required in each object, since getDouble throws when it is missing and
                // the catch then ends the loop before the concession string is trimmed; TaxName is
                // optional and defaults to empty.
                double mGst = jsonObj.getDouble("GST");
                String mTaxName = "";
                if(jsonObj.has("TaxName")){
                    mTaxName = jsonObj.getString("TaxName");
                }
                JsonModelClass jsonModelClass = new JsonModelClass();
                jsonModelClass.setFeeInstallmentID(FeeInstallmentID);
                jsonModelClass.setInstallmentName(InstallmentName);
                jsonModelClass.setFeeType(FeeType);
                jsonModelClass.setBalance(Balance);
                jsonModelClass.setGstAmount(mGst);
                jsonModelClass.setTaxName(mTaxName);
                mList.add(jsonModelClass);
            }
            if(opconcession.length()>0){
                opconcession = opconcession.deleteCharAt(opconcession.length() - 1);
                opconcessionStr = opconcession.toString();
            }
            // Orders rows by FeeInstallmentID ascending; the subtraction gives the sign, so IDs 5
            // and 3 compare as 2 and 3 comes first.
            Collections.sort(mList, new Comparator<JsonModelClass>() {
                public int compare(JsonModelClass p1, JsonModelClass p2) {
                    // Sort by fee installment id
                    if (p1.getFeeInstallmentID() == p2.getFeeInstallmentID()) {
                        return 0;
                    }
                    return p1.getFeeInstallmentID() - p2.getFeeInstallmentID();
                }

            });
            for (int i = 0; i < mList.size(); i++) {
                JsonModelClass pmodel = mList.get(i);
                String mFeeType = pmodel.getFeeType();
                String mInstallmentName = pmodel.getInstallmentName();
                String mBalance = pmodel.getBalance();
                double mGstAmount = pmodel.getGstAmount();
                String mTaxName = pmodel.getTaxName();
                // Balance must hold numeric text because it is parsed with Float.parseFloat.
                float mPayingBalance = Float.parseFloat(mBalance);
                TableRow tr = new TableRow(this);
                // Row text without tax, for example "Tuition-Term 1 :1000".
                String mFeeString = mFeeType + "-" + mInstallmentName + " :" + (df.format(mPayingBalance));
                if(mGstAmount > 0){
                    // With tax the row shows base, tax label and total: balance 1000 and GST 180
                    // with no TaxName give "Tuition-Term 1 :1000+GST(180)=1180"; a non-empty
                    // TaxName replaces the "GST" label.
                    mFeeString = mFeeType + "-" + mInstallmentName + " :" + (df.format(mPayingBalance)) + "+"+ (Utility.isStringHasValue(mTaxName)?mTaxName:"GST")+"("+df.format(mGstAmount)+")="+df.format(mPayingBalance + mGstAmount);
                }

                // Weight 1 with zero width lets the text take the row's full width.
                TextView mFeeEL = getElementTextView(mFeeString, 1);
                mFeeEL.setTextColor(getResources().getColor(R.color.ColorPrimary));
                tr.addView(mFeeEL);
                tl_feedetails.addView(tr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = new SpannableString("Note");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        // payingAmount must be a numeric string here; it is only parsed for display, and the
        // requests send the original string.
        float paybleTutionFee = Float.parseFloat(payingAmount);
        branchName.setText(mBranch);
        studentName.setText(": " + mName);
        enrollmentCode.setText(": " + mEnrollmentCode);
        className.setText(": " + mClass + "-" +mSection);
        amount.setText(": " + Utility.getCurrency(getApplicationContext()) + df.format(paybleTutionFee));
        // A non-empty transactionId shows the transaction ID and inclusive-taxes rows; otherwise
        // both stay hidden.
        if (transactionId != null && transactionId.length() > 0) {
            mTransactionId.setText(": " + transactionId);
            mTransactionIdLL.setVisibility(View.VISIBLE);
            mInclusiveTaxesLL.setVisibility(View.VISIBLE);
        } else {
            mTransactionIdLL.setVisibility(View.GONE);
            mInclusiveTaxesLL.setVisibility(View.GONE);
        }
        branchName.setTypeface(mLatoFont);
        studentName.setTypeface(mLatoFont);
        enrollmentCode.setTypeface(mLatoFont);
        className.setTypeface(mLatoFont);
        amount.setTypeface(mLatoFont);
        paynow.setTypeface(mLatoFont);

        // paynow shares the activity's onClick with the two dialog buttons.
        paynow.setOnClickListener(this);
    }


    /**
     * Guards the gateway request with a connectivity check; offline, only a toast appears and the
     * radio group stays empty, so gateWayID stays 0 and pressing pay shows the selection alert.
     */
    private void GetPaymentGateways() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getPaymentGateWays();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the gateway list for this organisation, branch and fee account and turns each entry
     * into a radio button.
     */
    private void getPaymentGateWays() {
        if (mProgressbar != null && mProgressbar.isShowing() == false) {
            mProgressbar.show();
        }
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        // organisationId and branchId must be numeric strings, as Integer.parseInt throws
        // otherwise.
        Call<ArrayList<GatewayModelClass>> call = apiService.GetPaymentGateWays(Integer.parseInt(organisationId), Integer.parseInt(branchId), feeAccountID, Utility.getSchoolApiKey(this));
        call.enqueue(new Callback<ArrayList<GatewayModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<GatewayModelClass>> call, Response<ArrayList<GatewayModelClass>> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    mGatewayList.clear();
                    // The response list replaces the field outright; clear() only empties the
                    // previous list object.
                    mGatewayList = response.body();
                    if (mGatewayList != null && mGatewayList.size() > 0) {
                        for (int i = 0; i < mGatewayList.size(); i++) {
                            GatewayModelClass listModel = mGatewayList.get(i);
                            String paymentGatewayName = listModel.getPaymentGatewayName();
                            int paymentGatewayID = listModel.getPaymentGatewayID();
                            // Each button's ID is set to its PaymentGatewayID, which is how the
                            // checked-change listener recovers gateWayID without looking into
                            // mGatewayList.
                            RadioButton radioButton = new RadioButton(new ContextThemeWrapper(SelectPaymentGateWayActivity.this, R.style.MyRadioButton));
                            radioButton.setText(paymentGatewayName);
                            radioButton.setId(paymentGatewayID);
                            radioButton.setTextColor(getResources().getColor(R.color.ColorPrimary));
                            radioButton.setTypeface(mLatoFont);
                            radioButton.setTextSize(16);
                            radioButton.setTextColor(getResources().getColor(R.color.ColorPrimary));
                            gatewayGroup.addView(radioButton);
                        }
                        // Registered before the initial check so that checking the first gateway
                        // fires it, setting gateWayID and showing paynow.
                        gatewayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                gateWayID = gatewayGroup.getCheckedRadioButtonId();
                                // gatewayName holds the gateway ID as text, not the display name.
                                gatewayName = String.valueOf(gatewayGroup.getCheckedRadioButtonId());
                                paynow.setVisibility(View.VISIBLE);
                            }
                        });
                        // Preselects the first gateway in server order; with gateways 34 and 37
                        // returned in that order, gateWayID becomes 34.
                        if (mGatewayList.size() > 0)
                            gatewayGroup.check(mGatewayList.get(0).getPaymentGatewayID());
                    } else {
                        // An empty list shows the not-available message and hides paynow.
                        mShowNodataText.setVisibility(View.VISIBLE);
                        paynow.setVisibility(View.GONE);
                    }
                } else {
                    // A null body, which Retrofit also gives for non-2xx responses, falls to the
                    // generic alert.
                    Utility.showAlertDialog(mActivityObj);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<GatewayModelClass>> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(mActivityObj);
            }
        });
    }

    /**
     * Connectivity guard for the default pay path, used when no transactionId was passed.
     */
    private void payOnlineWithStatusChecking() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getPayOnlineWithStatusCheckingResult();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the payment details for server-side validation; with status 1 the message is treated
     * as the online payment ID, with any other status it is text shown to the user.
     */
    private void getPayOnlineWithStatusCheckingResult() {
        if (mProgressbar != null && mProgressbar.isShowing() == false) {
            mProgressbar.show();
        }
        // Same parameter set as getPayOnlineResult and the school store call; only the endpoint
        // and response type differ.
        HashMap<String, String> map = new HashMap<>();
        map.put("OrganisationID", organisationId);
        map.put("UserId", mUserId);
        map.put("UserName", studentEnrollmentCode);
        map.put("PaymentGatewayID", String.valueOf(gateWayID));
        map.put("SID", mStudentEnrollmentID);
        map.put("BranchID", branchId);
        map.put("AcademicYearID", mAcademicYearId);
        map.put("Amount", String.valueOf(payingAmount));
        map.put("dtfeejson", jsonarray);
        map.put("apikey", Utility.getSchoolApiKey(this));
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<PayOnlineValidateTimeModel> call = apiService.getPayOnlineWithStatusChecking(map);
        call.enqueue(new Callback<PayOnlineValidateTimeModel>() {
            @Override
            public void onResponse(Call<PayOnlineValidateTimeModel> call, Response<PayOnlineValidateTimeModel> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    PayOnlineValidateTimeModel payOnlineValidateTimeModel = response.body();
                    int mStatus = payOnlineValidateTimeModel.getStatus();
                    String mMessage = payOnlineValidateTimeModel.getMessage();
                    // Routes by gateway ID: 37 opens GrayQuestActivity, 34 stores the ID under
                    // online_ID and starts the CashFree order request, and any other ID opens the
                    // web checkout.
                    if (mStatus == 1) {
                        if (gateWayID == 37) {
                            moveToGrayQuestSDK(mMessage);
                        } else if (gateWayID == 34) {
                            mEditor.putString("online_ID", mMessage);
                            mEditor.commit();
                            cashFree(mMessage);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), OnlinePaymentActivity.class);
                            intent.putExtra("OnlinePaymentId", mMessage);
                            // With an offer, the concession pairs are appended, giving
                            // payOnLineUrl followed by the ID and "&OPConcession=3-0$5-100".
                            if(isAvailOffer){
                                intent.putExtra("PayOnlineUrl", payOnLineUrl+mMessage+"&OPConcession="+opconcessionStr);
                            }else{
                                intent.putExtra("PayOnlineUrl", payOnLineUrl+mMessage);
                            }
                            startActivity(intent);
                        }
                    } else {
                        // A non-1 status shows the server's message in the dialog; Cancel closes
                        // the screen and Proceed anyway submits again through payOnline without
                        // validation.
                        mPayOnlineAlertText.setText(mMessage);
                        if (mPayOnlineDialog != null && mPayOnlineDialog.isShowing() == false) {
                            mPayOnlineDialog.show();
                        }
                    }
                } else {
                    Utility.showAlertDialog(mActivityObj);
                }

            }

            @Override
            public void onFailure(Call<PayOnlineValidateTimeModel> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(mActivityObj);
            }
        });
    }

    /**
     * Connectivity guard before the CashFree order request; offline, the ID already stored under
     * online_ID remains but no order is created.
     */
    private void cashFree(String OnlineID) {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getCashFree(OnlineID);
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a CashFree order for the online payment ID; it is only called from cashFree, which
     * runs after a response has already dismissed the progress bar, so it shows none of its own.
     */
    private void getCashFree(String OnlineID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("OrganisationID", organisationId);
        map.put("BranchID", branchId);
        map.put("StudentEnrollmentID", mStudentEnrollmentID);
        map.put("Amount", String.valueOf(payingAmount));
        map.put("OnlinePaymentID", OnlineID);
        map.put("FeeAccountID", String.valueOf(feeAccountID));
        map.put("apikey", Utility.getSchoolApiKey(this));
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        // The JSON body must contain order_id and payment_session_id, which are saved with
        // FeeAccountID and OnlinePaymentID to preferences for the next screen.
        Call<String> call = apiService.getCashFree(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.body() != null) {
                    String mResult = response.body();
                    JSONObject obj = null;
                    try {
                        // The body arrives as a string and is parsed here; a missing key or
                        // malformed JSON shows the generic alert and stays on this screen.
                        obj = new JSONObject(mResult);
                        mEditor.putString("Payment_order_id", obj.getString("order_id"));
                        mEditor.putString("payment_session_id", obj.getString("payment_session_id"));
                        mEditor.putString("FeeAccountID", String.valueOf(feeAccountID));
                        mEditor.putString("OnlinePaymentID", OnlineID);
                        // commit() writes synchronously, so the values are stored before
                        // CashFreePaymentActivity starts.
                        mEditor.commit();
                        Intent intent = new Intent(SelectPaymentGateWayActivity.this, CashFreePaymentActivity.class);
                        startActivity(intent);
                        // Only the CashFree path finishes this activity; the other routes leave it
                        // on the back stack.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.showAlertDialog(mActivityObj);
                    }

                } else {
                    Utility.showAlertDialog(mActivityObj);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(mActivityObj);
            }
        });
    }

    /**
     * Connectivity guard for the Proceed anyway path.
     */
    private void payOnline() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getPayOnlineResult();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unvalidated submission: the raw response body is taken as the online payment ID and routed
     * by gateway just as a status-1 validation result is.
     */
    private void getPayOnlineResult() {
        if (mProgressbar != null && mProgressbar.isShowing() == false) {
            mProgressbar.show();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("OrganisationID", organisationId);
        map.put("UserId", mUserId);
        map.put("UserName", studentEnrollmentCode);
        map.put("PaymentGatewayID", String.valueOf(gateWayID));
        map.put("SID", mStudentEnrollmentID);
        map.put("BranchID", branchId);
        map.put("AcademicYearID", mAcademicYearId);
        map.put("Amount", String.valueOf(payingAmount));
        map.put("dtfeejson", jsonarray);
        map.put("apikey", Utility.getSchoolApiKey(this));
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<String> call = apiService.getPayOnlineResult(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    String mResult = response.body();
                    // Same gateway routing as in getPayOnlineWithStatusCheckingResult, applied to
                    // the body string instead of a status message.
                    if (gateWayID == 37) {
                        moveToGrayQuestSDK(mResult);
                    } else if (gateWayID == 34) {
                        mEditor.putString("online_ID", mResult);
                        mEditor.commit();
                        cashFree(mResult);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), OnlinePaymentActivity.class);
                        intent.putExtra("OnlinePaymentId", mResult);
                        if(isAvailOffer){
                            intent.putExtra("PayOnlineUrl", payOnLineUrl+mResult+"&OPConcession="+opconcessionStr);
                        }else{
                            intent.putExtra("PayOnlineUrl", payOnLineUrl+mResult);
                        }
                        startActivity(intent);
                    }
                } else {
                    Utility.showAlertDialog(mActivityObj);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(mActivityObj);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button behaves like Back.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the payment to GrayQuestActivity with amounts, gateway, fee account, online payment
     * ID, academic year and class; no concession string is passed on this route.
     */
    private void moveToGrayQuestSDK(String OnlineID) {
        Intent intent = new Intent(getApplicationContext(), GrayQuestActivity.class);
        intent.putExtra("FeeBalance", payingAmount);
        intent.putExtra("TotalFeeBalance", totalFeeBalance);
        intent.putExtra("IsPaymentGateway", true);
        intent.putExtra("PaymentGatewayID", gateWayID);
        intent.putExtra("FeeAccountID", feeAccountID);
        intent.putExtra("OnlinePaymentID", OnlineID);
        intent.putExtra("AcademicYearId", mAcademicYearId);
        intent.putExtra("ClassId", mClassId);
        startActivity(intent);
    }

    /**
     * Builds one fee row cell; the weight decides its share of the TableRow width, text size is in
     * sp and padding in pixels.
     */
    TextView getElementTextView(String text, float weightsum) {
        TextView tv = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, weightsum);
        tv.setLayoutParams(params);
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
        tv.setTypeface(mLatoFont);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(10, 10, 10, 10);
        return tv;
    }

    @Override
    public void onClick(View v) {
        if (v == paynow) {
            // gateWayID stays 0 until the radio listener fires, which happens only after a
            // non-empty gateway list arrives.
            if (gateWayID == 0) {
                new AlertDialog.Builder(this).setMessage("Please select card Type/Bank").setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            } else {
                // A transactionId from the intent selects the school store validation; otherwise
                // the standard validation runs.
                if (transactionId != null && transactionId.length() > 0) {
                    payOnlineWithStatusCheckingSchoolStoreResult();
                } else {
                    payOnlineWithStatusChecking();
                }

            }
        } else if (v == mCancel) {
            // Cancel closes the dialog and leaves the screen without paying.
            if (mPayOnlineDialog != null && mPayOnlineDialog.isShowing()) {
                mPayOnlineDialog.dismiss();
            }
            finish();
        } else if (v == mProceedAnyway) {
            if (mPayOnlineDialog != null && mPayOnlineDialog.isShowing()) {
                mPayOnlineDialog.dismiss();
            }
            // Proceed anyway submits through payOnline, which skips validation and uses the
            // response body as the payment ID.
            payOnline();
        }
    }

    /**
     * Logs a page-view analytics event with the stored username each time the screen comes to the
     * foreground, including on return from a payment screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences masterpref = getSharedPreferences("", MODE_PRIVATE);
        String masterusername = masterpref.getString("usernamekey", "");
        Bundle mFirebaseBundle = new Bundle();
        mFirebaseBundle.putString("user_name", masterusername);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SelectPaymentGateWayActivity.this);
        mFirebaseAnalytics.logEvent("PAGE_PAYMENT_GATEWAY_SELECTION", mFirebaseBundle);
    }

    /**
     * Connectivity guard for the school store path, taken when a transactionId was passed.
     */
    private void payOnlineWithStatusCheckingSchoolStoreResult() {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getPayOnlineWithStatusCheckingSchoolStoreResult();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Validates through the school store endpoint; status 1 always opens the web checkout,
     * whatever gateway is chosen, and never appends the concession string.
     */
    private void getPayOnlineWithStatusCheckingSchoolStoreResult() {
        if (mProgressbar != null && mProgressbar.isShowing() == false) {
            mProgressbar.show();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("OrganisationID", organisationId);
        map.put("UserId", mUserId);
        map.put("UserName", studentEnrollmentCode);
        map.put("PaymentGatewayID", String.valueOf(gateWayID));
        map.put("SID", mStudentEnrollmentID);
        map.put("BranchID", branchId);
        map.put("AcademicYearID", mAcademicYearId);
        map.put("Amount", String.valueOf(payingAmount));
        map.put("dtfeejson", jsonarray);
        map.put("apikey", Utility.getSchoolApiKey(this));
        ApiInterface apiService = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<SavingResponseModel> call = apiService.getPayOnlineWithStatusCheckingSchoolStoreResult(map);
        call.enqueue(new Callback<SavingResponseModel>() {
            @Override
            public void onResponse(Call<SavingResponseModel> call, Response<SavingResponseModel> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    SavingResponseModel payOnlineValidateTimeModel = response.body();
                    int mStatus = payOnlineValidateTimeModel.getStatus();
                    String mMessage = payOnlineValidateTimeModel.getMessage();
                    if (mStatus == 1) {
                        Intent intent = new Intent(getApplicationContext(), OnlinePaymentActivity.class);
                        intent.putExtra("OnlinePaymentId", mMessage);
                        // Unlike the standard path, gateways 34 and 37 are not routed to their own
                        // screens here.
                        intent.putExtra("PayOnlineUrl", payOnLineUrl+mMessage);
                        startActivity(intent);
                    } else {
                        // Same dialog handling as the standard validation, so Proceed anyway here
                        // also falls back to payOnline, the submission without a school store
                        // check.
                        mPayOnlineAlertText.setText(mMessage);
                        if (mPayOnlineDialog != null && mPayOnlineDialog.isShowing() == false) {
                            mPayOnlineDialog.show();
                        }
                    }
                } else {
                    Utility.showAlertDialog(mActivityObj);
                }

            }

            @Override
            public void onFailure(Call<SavingResponseModel> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(mActivityObj);
            }
        });
    }

    @Override
    protected void onStop() {
        // Dismissing the progress dialog on stop means it is not left showing when this screen is
        // covered by the activity a callback started.
        if (mProgressbar != null && mProgressbar.isShowing()){
            mProgressbar.dismiss();
        }
        super.onStop();
    }
}
