/*
 * Shows the unpaid fees of one fee account for the enrolled student, grouped by installment, and
 * starts payment either in full or through EMI. Each onResume fetches the dues, rebuilds the
 * installment list and totals, and sets the EMI button's label and visibility. The pay button
 * fetches the branch terms and shows them in a dialog. Continue, with the box ticked, builds JSON
 * for the selected installments and opens the gateway-selection screen. The EMI button opens the
 * plans screen for financing source 2; for any other source it posts a loan application and opens
 * the returned address. Both buttons read loanAmount, payingAmount and financingSourceId, so they
 * depend on a finished dues load.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.adapter.FeeDuesAdapter;
import com.dalbenia.accordparent.model.FeeDueDetailsModelClass;
import com.dalbenia.accordparent.model.FeeDueInstallmentModel;
import com.dalbenia.accordparent.model.FeeDueInstallmentModelClass;
import com.dalbenia.accordparent.model.GrayQuestPlansModel;
import com.dalbenia.accordparent.model.MakePaymentBranchSettingsModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.Constants;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeeDueDetailsActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private SharedPreferences mSharedPref ;
    private String mUserId;
    private String mStudentEnrollmentID;
    private String studentEnrollmentCode;
    private String branchId ;
    private String organisationId ;
    private int mAcademicYearId;
    /**
     * Read from the launching intent in onCreate (0 when the extra is absent) and sent with the
     * dues request, so the screen lists dues for this one account.
     */
    private int feeAccountId;
    private ListView mFeePaidDetails;
    private TableRow mFeeDuesHeader;
    private Button proceedToPay,emiProceedToPay;
    private TextView mShowNodataText;
    private LinearLayout mBottomLL;
    private int primaryColor;
    private int primaryColor1;
    public static Typeface mMuseoSlab500;
    private String taxName="";
    /**
     * The amount chosen for payment, kept as a decimal string. Each dues load resets it to "0".
     * setPayAmount is the only method here that sets it to anything else.
     */
    private String payingAmount="0";
    /**
     * Rebuilt on each dues load. The same list object is handed to every new adapter, and
     * payNormalFee reads each entry's selected flag from it.
     */
    private ArrayList<FeeDueInstallmentModelClass> mFeeInstallmentList = new ArrayList<>();
    private int mClassId;
    private int themeId=0;
    /**
     * Set by payNormalFee while it scans for selected installments. onResume clears it, so each
     * visit starts without a selection.
     */
    private boolean isInstallmentChecked;
    public static FeeDueDetailsActivity instance;
    private Dialog mTermsConditionsDialog;
    private TextView mTermsNoteTv;
    private CheckBox mAcceptChk;
    private TextView mAccept,mCancel,mContinue;
    private TransparentProgressDialog mProgressbar;
    /**
     * Terms link from the branch settings. It may be null or the text "null", and the accept-text
     * handler checks for both.
     */
    private String url="";
    /**
     * Overwritten by every installment in a load, so the last installment's value wins. The value
     * 2 routes the EMI button to the plans screen; any other value sends a loan application.
     */
    private int financingSourceId;
    private boolean isPartialAmount;
    /**
     * Running total of balance plus fine across all loaded installments. Each load resets it
     * before summing.
     */
    private double totalInstAmt=0.0;
    private int financingSourceEMI;
    private static final String TAG = FeeDueDetailsActivity.class.getName();
    /**
     * Whole-number string used as the EMI and loan amount. It stays "0" after a load unless EMI is
     * enabled and the rules in the dues callback set it.
     */
    private String loanAmount="0";

    public static FeeDueDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_due_details);
        activity = this;
        context = getApplicationContext();
        // getInstance returns the screen created most recently. It is null until the first
        // onCreate, and again once that screen is destroyed.
        instance = this;
        getSupportActionBar().setTitle("Fee Due Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Each stored value below is read with the field's current value as its default. At this
        // point those are null for strings and 0 for ints, so a missing key leaves them that way.
        mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        themeId = mSharedPref.getInt("ThemeIdKey",themeId);
        mUserId = mSharedPref.getString("UseridKey",mUserId);
        mStudentEnrollmentID = mSharedPref.getString("studentEnrollmentIdKey",mStudentEnrollmentID);
        studentEnrollmentCode=mSharedPref.getString("EnrollmentCode",studentEnrollmentCode);
        branchId = mSharedPref.getString("BranchIdKey",branchId);
        organisationId = mSharedPref.getString("orgnizationIdKey",organisationId);
        mAcademicYearId = mSharedPref.getInt("AcademicYearId", mAcademicYearId);
        mClassId = mSharedPref.getInt("AcademicClassId", mClassId);
        // The launching intent must carry extras; otherwise getExtras returns null and the next
        // line throws.
        Bundle extras = getIntent().getExtras();
        feeAccountId = extras.getInt("FeeAccountId", 0);
        // Stored in a static field, so the loaded font is shared by every instance of this screen
        // and can be reached without one.
        mMuseoSlab500 = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Regular.ttf");
        setUpIds();
    }

    private void setUpIds() {
        // One progress dialog serves every network call on this screen. Each call shows it only if
        // hidden, and each callback dismisses it only if showing.
        mProgressbar = new TransparentProgressDialog(activity, R.drawable.spinner_loading_imag);
        mTermsConditionsDialog = new Dialog(FeeDueDetailsActivity.this);
        mTermsConditionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTermsConditionsDialog.setContentView(R.layout.dialog_fee_terms_conditions);
        // Not cancelable, so the back key cannot close the terms dialog; only Cancel, or Continue
        // with the box ticked, dismisses it.
        mTermsConditionsDialog.setCancelable(false);
        mTermsNoteTv = mTermsConditionsDialog.findViewById(R.id.txv_note_text);
        mAcceptChk = mTermsConditionsDialog.findViewById(R.id.chk_accept_terms_conditions);
        mAccept = mTermsConditionsDialog.findViewById(R.id.txv_accept_terms_conditions);
        mCancel = mTermsConditionsDialog.findViewById(R.id.btn_cancel);
        mContinue = mTermsConditionsDialog.findViewById(R.id.btn_continue);
        // Continue starts gray while the box is unticked. The listener below swaps between gray
        // and the primary colour on each toggle.
        mAcceptChk.setChecked(false);
        mContinue.setBackgroundColor(ContextCompat.getColor(context,R.color.dark_gray));
        mAcceptChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked){
                    mContinue.setBackgroundColor(ContextCompat.getColor(context,R.color.ColorPrimary));
                }else {
                    mContinue.setBackgroundColor(ContextCompat.getColor(context,R.color.dark_gray));
                }
            }
        });
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Treats null, empty and the literal text "null" as having no link, so the tap
                // does nothing then.
                if (url!=null && url.length()>0 && !url.equalsIgnoreCase("null")){
                    Uri webpage = Uri.parse(url);

                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        webpage = Uri.parse("http://" + url);
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    // This flag is required to open apps in new task other than default browser
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Check if no app is able to handle intent then the application should not crash
                    if (browserIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(browserIntent);
                    }
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTermsConditionsDialog!=null && mTermsConditionsDialog.isShowing()){
                    mTermsConditionsDialog.dismiss();
                }
            }
        });
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour only signals state. Continue still checks the box itself and shows a
                // toast while it is unticked.
                if (mAcceptChk.isChecked()){
                    if (mTermsConditionsDialog!=null && mTermsConditionsDialog.isShowing()){
                        mTermsConditionsDialog.dismiss();
                    }
                    // Dismissed first, so the dialog is closed when the gateway screen starts. On
                    // return, onResume sees no open dialog and reloads the dues.
                    payNormalFee();
                }else {
                    Toast.makeText(context,"Please accept terms and conditions",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mFeePaidDetails = findViewById(R.id.list_feepaiddetails);
        proceedToPay = findViewById(R.id.proceed_pay_tv);
        mShowNodataText = findViewById(R.id.alert_message_text);
        mBottomLL = findViewById(R.id.bb_ll);
        emiProceedToPay=findViewById(R.id.proceed_pay_emi_ll);
        mShowNodataText.setText("No Data Available");
        mFeeDuesHeader = findViewById(R.id.table_headers);
        // Both the list and the no-data text stay hidden until the first dues load picks one of
        // them.
        mShowNodataText.setVisibility(View.GONE);
        mFeePaidDetails.setVisibility(View.GONE);
        proceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the normal-payment flow: network check, then terms fetch, then dialog,
                // then payNormalFee on Continue.
                getTermsAndConditions();

            }
        });
        emiProceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the financingSourceId of the last installment in the most recent load; it
                // is 0 before any load.
                if(financingSourceId==2) {
                    // loanAmount and payingAmount must be numeric strings, because parseDouble
                    // throws otherwise. A loan amount of "0" shows the no-due toast.
                    if (Double.parseDouble(loanAmount) > 0) {
                        Intent intent = new Intent(context, GrayQuestPlansActivity.class);
                        // A chosen amount above zero is passed as the balance to finance;
                        // otherwise the whole loan amount is. For example, payingAmount "4550.0"
                        // with loanAmount "7050" sends FeeBalance "4550.0" and TotalFeeBalance
                        // "7050".
                        if (Double.parseDouble(payingAmount) > 0) {
                            intent.putExtra("FeeBalance", payingAmount);
                        } else {
                            intent.putExtra("FeeBalance", loanAmount);
                        }
                        intent.putExtra("TotalFeeBalance", loanAmount);
                        // Sent as false from this screen, together with the year and class as
                        // strings, to the plans screen.
                        intent.putExtra("IsPaymentGateway", false);
                        intent.putExtra("AcademicYearId", String.valueOf(mAcademicYearId));
                        intent.putExtra("ClassId", String.valueOf(mClassId));
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "You don't have any due", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Any source other than 2 goes straight to a loan application for the full
                    // loanAmount.
                    applyStudentLoan();
                }
            }
        });


    }

    /**
     * Runs the plans request only when a network is active, available and connected; otherwise it
     * shows a toast and the button text stays as it was.
     */
    private void getEMIPlans() {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null	&& conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getGrayQuestEMIPlans();
        } else {
            Toast.makeText(context,"Check your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void getGrayQuestEMIPlans() {
        // Shown only if not already up, so nested or repeated calls do not stack dialogs.
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        // These locals hide the fields of the same names and read the stored ids again, here with
        // "0" as the default.
        SharedPreferences mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        String organisationId = mSharedPref.getString("orgnizationIdKey", "0");
        String branchId = mSharedPref.getString("BranchIdKey", "0");
        ApiInterface mApiService = ApiClient.getClient1(context).create(ApiInterface.class);

        // The stored organisation and branch ids must parse as ints, since parseInt throws on null
        // or non-numeric text.
        Call<ArrayList<GrayQuestPlansModel>> mService = mApiService.GetGrayQuestEMIPlans(loanAmount, Integer.parseInt(organisationId), Integer.parseInt(branchId), Utility.getSchoolApiKey(context));
        mService.enqueue(new Callback<ArrayList<GrayQuestPlansModel>>() {
            @Override
            public void onResponse(Call<ArrayList<GrayQuestPlansModel>> call, Response<ArrayList<GrayQuestPlansModel>> response) {
                if (mProgressbar != null&& mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response!=null && response.body()!=null){
                    ArrayList<GrayQuestPlansModel> emiAmountlist=response.body();

                    // Pick the plan with the lowest EMI amount
                    double installmentAmount=0.0;
                    int emiCount=0;
                    // For plans of 1500 (3 EMIs), 800 (6) and 900 (9), the first is taken while
                    // the amount is 0, then 800 replaces it and 900 does not, giving 800 at 6. An
                    // empty list leaves 0 and 0.
                    if(emiAmountlist.size()>0){
                        for(GrayQuestPlansModel model: emiAmountlist) {
                            if(model.getPlanEmiAmount() < installmentAmount || installmentAmount ==0){
                                installmentAmount = model.getPlanEmiAmount();
                                emiCount=model.getEmiCount();
                            }

                        }
                    }
                    // A result of 0 makes the button fall back to its generic label.
                    setPayEMIAmount(installmentAmount,emiCount);
                }else{
                    // A null response or body shows the shared alert and leaves the button label
                    // unchanged.
                    Utility.showAlertDialog(activity);
                }


            }

            @Override
            public void onFailure(Call<ArrayList<GrayQuestPlansModel>> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(activity);
            }
        });

    }
    /**
     * Sets the EMI button's label. It is called with real values after a plans fetch, and with 0
     * and 0 wherever only the generic label is wanted.
     */
    public void setPayEMIAmount(double installmentAmount,int emiCount) {
        if (installmentAmount>0) {

           // The amount is rounded to a whole number; for example, 1249.5 with 6 EMIs and
           // loanAmount "7050" reads "Pay 1250 @ 6 EMI" then "Fee 7050" on a second line.
           String roundAmount = String.valueOf((int) Math.round(installmentAmount));
           emiProceedToPay.setText("Pay " + roundAmount + " @ "+emiCount+" EMI" + "\nFee " + loanAmount);

        } else {
            emiProceedToPay.setText("Pay Through EMI");
        }
    }


    /**
     * Same network test as the other loaders, but it reports failure through an info dialog
     * instead of a toast.
     */
    private void applyStudentLoan() {

        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            applyStudentLoanApplication();
        } else {
            Utility.showInfoDialog(activity,"Please check your internet connection");
        }
    }

    private void applyStudentLoanApplication() {
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface mApiService = ApiClient.getClient1(context).create(ApiInterface.class);
        // mUserId must hold an integer string; parseInt throws on null or non-numeric text. The
        // loan is requested for the current loanAmount and financing source.
        Call<String> mService=mApiService.ApplyStudentLoanApplication(studentEnrollmentCode,loanAmount,mAcademicYearId,Integer.parseInt(mUserId),financingSourceId, Utility.getSchoolApiKey(context));
        mService.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                try{
                    // Only status 200 counts as success. Any other status shows the response's
                    // status message as a toast.
                    if (response!=null && response.code()==200) {
                        if (response.body() != null) {

                            // The body is treated as a payment address and passed to the online
                            // payment screen with the EMI flag set. This local hides the
                            // terms-link field, which stays unchanged.
                            String url=response.body();
                            Intent mIntent = new Intent(activity, OnlinePaymentActivity.class);
                            mIntent.putExtra("PayOnlineUrl",url);
                            mIntent.putExtra("isEmi",true);
                            startActivity(mIntent);
                        }
                    }else{
                        Toast.makeText(context, response.message(),Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    // Any exception while handling the response is printed and reported with the
                    // shared alert, not rethrown.
                    e.printStackTrace();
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
     * Gate for the terms fetch. Without a connection, only a toast appears and no dialog opens.
     */
    private void getTermsAndConditions() {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getTermsAndConditionsFromBranchSettings();


        } else {
            Toast.makeText(context,"Check your Network Connection",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Fetches the branch payment settings and fills and shows the terms dialog from them. Continue
     * in that dialog leads on to payNormalFee.
     */
    private void getTermsAndConditionsFromBranchSettings() {
        if (mProgressbar != null&& !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface mApiService = ApiClient.getClient1(context).create(ApiInterface.class);
        // branchId comes from stored preferences and must parse as an int, or parseInt throws.
        Call<ArrayList<MakePaymentBranchSettingsModel>> mService=mApiService.getTermsAndConditions(Integer.parseInt(branchId), Utility.getSchoolApiKey(context));
        mService.enqueue(new Callback<ArrayList<MakePaymentBranchSettingsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<MakePaymentBranchSettingsModel>> call, Response<ArrayList<MakePaymentBranchSettingsModel>> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response!=null && response.body()!=null){
                    ArrayList<MakePaymentBranchSettingsModel> termsAndConditionsList=response.body();
                    if(termsAndConditionsList.size()>0) {
                        // Only the first settings entry is used; any further entries are ignored.
                        MakePaymentBranchSettingsModel mBranchModel = termsAndConditionsList.get(0);
                        String termscondition = mBranchModel.getTermsAndConditions();
                        // Stored before the null check on the text, so the link can change even
                        // when the terms text does not.
                        url = mBranchModel.getTermsAndConditionsURL();
                        // When the text is null or the literal "null", the view keeps whatever it
                        // showed before, which is the earlier terms text or the layout's default.
                        if (termscondition != null && !termscondition.equalsIgnoreCase("null")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mTermsNoteTv.setText(Html.fromHtml(termscondition, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                // For Android version is lower than Android N
                                mTermsNoteTv.setText(Html.fromHtml(termscondition));
                            }
                        }
                        // Resets the acceptance on each showing, so the box must be ticked again
                        // each time the dialog opens.
                        mAcceptChk.setChecked(false);
                        mContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
                        // Skipped while the screen is finishing, since showing a dialog on a
                        // closing activity's window can fail.
                        if (mTermsConditionsDialog != null && !mTermsConditionsDialog.isShowing() && !isFinishing()) {
                            mTermsConditionsDialog.show();
                        }
                    }else{
                        // An empty settings list gets this alert, while a null body gets the
                        // Utility alert below.
                        Constants.showAlertDialog(activity);
                    }
                }else{
                    Utility.showAlertDialog(activity);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<MakePaymentBranchSettingsModel>> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(activity);
            }
        });
    }

    /**
     * Builds two JSON arrays from the selected installments and starts gateway selection. One
     * array holds payment rows, including separate tax rows; the other holds display rows. With no
     * list or no selection, it shows an alert instead.
     */
    private void payNormalFee() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray installmentJsonArray = new JSONArray();
        // A null or empty list goes straight to the select-installment alert.
        if (mFeeInstallmentList != null && mFeeInstallmentList.size() > 0) {

            for (int i = 0; i < mFeeInstallmentList.size(); i++) {
                // Only installments marked selected are included. Every detail row under one is
                // sent, so installments are paid whole.
                if (mFeeInstallmentList.get(i).isSelected()) {
                    isInstallmentChecked = true;
                    for (int j = 0; j < mFeeInstallmentList.get(i).getFeeDuesDetails().size(); j++) {
                        try {
                            FeeDueDetailsModelClass mFeeDueDetailsModelClass = mFeeInstallmentList.get(i).getFeeDuesDetails().get(j);
                            jsonObject = new JSONObject();
                            jsonObject.put("FeeAccountID", mFeeDueDetailsModelClass.getFeeAccountId());
                            jsonObject.put("FineAmount", mFeeDueDetailsModelClass.getFineAmount());
                            jsonObject.put("PaymentTypeID", mFeeDueDetailsModelClass.getpType());
                            jsonObject.put("AssignFeeTypeID", mFeeDueDetailsModelClass.getAssignFeeTypeId());
                            jsonObject.put("FeeInstallmentID", mFeeDueDetailsModelClass.getFeeInstallmentStudentID());
                            // PaidAmount is the balance alone; the fine travels in FineAmount on
                            // the same entry.
                            jsonObject.put("PaidAmount", mFeeDueDetailsModelClass.getBalance());
                            jsonObject.put("Quantity", 0);
                            jsonObject.put("IsGroupWise", 0);
                            jsonObject.put("StudentMiscFeeDetailsID", mFeeDueDetailsModelClass.getFeePlanFeeTypeID());
                            jsonArray.put(jsonObject);

                            // Tax on the balance is sent as a separate entry with payment type 10
                            double gstAmt = Double.valueOf(mFeeDueDetailsModelClass.getBalance()) * (mFeeDueDetailsModelClass.getGstPercentage()/100);
                            // Tax is the balance times the percentage over 100; for example,
                            // "1000" at 18 gives 1000 × 0.18 = 180. The fine is not taxed, and a
                            // zero rate adds no tax entry.
                            if(gstAmt>0) {
                                jsonObject = new JSONObject();
                                jsonObject.put("FeeAccountID", mFeeDueDetailsModelClass.getFeeAccountId());
                                jsonObject.put("FineAmount", 0);
                                jsonObject.put("PaymentTypeID", 10);
                                jsonObject.put("AssignFeeTypeID", mFeeDueDetailsModelClass.getFeeTypeId());
                                jsonObject.put("FeeInstallmentID", mFeeDueDetailsModelClass.getFeeInstallmentStudentID());
                                jsonObject.put("PaidAmount", gstAmt);
                                jsonObject.put("Quantity", mFeeDueDetailsModelClass.getpType());
                                jsonObject.put("IsGroupWise", 0);
                                jsonObject.put("StudentMiscFeeDetailsID", mFeeDueDetailsModelClass.getFeePlanFeeTypeID());
                                jsonArray.put(jsonObject);
                            }
                        }catch (Exception e){
                            // A detail that fails to convert or parse is skipped and the loop goes
                            // on, so the array may hold fewer entries than the selected details.
                            e.printStackTrace();
                        }
                    }
                }


            }
            // The second pass walks the same selection again and builds the display array. The
            // flag is cleared first and set again for each selected installment found.
            if(isInstallmentChecked){
                isInstallmentChecked = false;
                for(int i=0;i<mFeeInstallmentList.size();i++){
                    if(mFeeInstallmentList.get(i).isSelected()){
                        isInstallmentChecked = true;
                        for(int j=0;j<mFeeInstallmentList.get(i).getFeeDuesDetails().size();j++) {
                            try {
                                FeeDueDetailsModelClass mFeeDueDetailsModelClass = mFeeInstallmentList.get(i).getFeeDuesDetails().get(j);
                                jsonObject = new JSONObject();
                                jsonObject.put("FeeType", mFeeDueDetailsModelClass.getFeeType());
                                jsonObject.put("InstallmentName", mFeeDueDetailsModelClass.getInstallmentName());
                                jsonObject.put("Concession", mFeeDueDetailsModelClass.getConcession());
                                // Display balance includes the fine; for example, balance "1000"
                                // and fine "50" give 1050.0, while tax is still taken from the
                                // balance alone.
                                double balanceAmt = (Double.parseDouble(mFeeDueDetailsModelClass.getBalance()) + Double.parseDouble(mFeeDueDetailsModelClass.getFineAmount()));
                                jsonObject.put("Balance", balanceAmt);
                                jsonObject.put("FeeInstallmentID", mFeeDueDetailsModelClass.getFeeInstallmentStudentID());
                                double gstAmt = Double.valueOf(mFeeDueDetailsModelClass.getBalance()) * (mFeeDueDetailsModelClass.getGstPercentage()/100);
                                jsonObject.put("GST", gstAmt);
                                jsonObject.put("TaxName", mFeeDueDetailsModelClass.getTaxName());
                                installmentJsonArray.put(jsonObject);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Both arrays are passed as JSON text, along with the chosen amount and the
                // current loan amount.
                Intent paymentIntent = new Intent(activity, SelectPaymentGateWayActivity.class);
                paymentIntent.putExtra("AcademicYearId",String.valueOf(mAcademicYearId));
                paymentIntent.putExtra("jsonarray", jsonArray.toString());
                paymentIntent.putExtra("array", installmentJsonArray.toString());
                paymentIntent.putExtra("payingAmount",payingAmount);
                paymentIntent.putExtra("TotalFeeBalance",loanAmount);
                paymentIntent.putExtra("AvailOffer",false);
                startActivity(paymentIntent);
            } else {
                // Reached when no installment was selected in the first pass.
                Constants.showAlertDialog(activity,"Payment","Please select installment to pay");
            }
        } else {
            Constants.showAlertDialog(activity,"Payment","Please select installment to pay");
        }
    }

    /**
     * Entry point for loading the dues, called from onResume. Without a connection, only a toast
     * appears and the previous list stays on screen.
     */
    private void loadFeeDetails() {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getStudentFeeDueDetailsFeeAccountWise();

        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void getStudentFeeDueDetailsFeeAccountWise() {
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface mApiService=ApiClient.getClient1(context).create(ApiInterface.class);
        // mStudentEnrollmentID must parse as an int, or parseInt throws before the request is
        // sent.
        Call<ArrayList<FeeDueInstallmentModel>> mService=mApiService.GetStudentFeeDueDetailsFeeAccountWise(Integer.parseInt(mStudentEnrollmentID),mAcademicYearId,mClassId,feeAccountId, Utility.getSchoolApiKey(context));
        mService.enqueue(new Callback<ArrayList<FeeDueInstallmentModel>>() {
            @Override
            public void onResponse(Call<ArrayList<FeeDueInstallmentModel>> call, Response<ArrayList<FeeDueInstallmentModel>> response) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response!=null && response.body()!=null){
                    ArrayList<FeeDueInstallmentModel> mList = response.body();
                    // Reset before rebuilding, because onResume reloads this list. Without the
                    // reset, installments, totals and the old list's chosen amount would carry
                    // across reloads.
                    mFeeInstallmentList.clear();
                    loanAmount = "0";
                    totalInstAmt=0.0;
                    payingAmount="0";
                    // Each server installment becomes a new model holding its due date, name,
                    // freeze bit and a copied list of detail rows.
                    for (FeeDueInstallmentModel mInstallmentModel : mList) {
                        String installmentNames = mInstallmentModel.getInstallmentName();
                        String duedate = mInstallmentModel.getDueDate1();
                        int mFreezeBit=mInstallmentModel.getFreezeBit();

                        // These three fields are overwritten on every pass, so after the loop they
                        // hold the last installment's values. With an empty list, they keep their
                        // previous values.
                        financingSourceId=mInstallmentModel.getFinancingSourceId();
                        financingSourceEMI=mInstallmentModel.getFinancingSourceEMI();
                        isPartialAmount=mInstallmentModel.isPartialAmount();
                        FeeDueInstallmentModelClass installmentModelClass = new FeeDueInstallmentModelClass();
                        installmentModelClass.setDueDate1(duedate);
                        installmentModelClass.setInstallmentName(installmentNames);
                        installmentModelClass.setFreezeBit(mFreezeBit);
                        ArrayList<FeeDueDetailsModelClass> mfeeDueDetailsList = mInstallmentModel.getFeeDuesDetails();
                        ArrayList<FeeDueDetailsModelClass> list=new ArrayList<>();
                        FeeDueDetailsModelClass dueDetailsModelClass;
                        // Each detail is copied field by field into a new object, so the adapter
                        // and payNormalFee work on local copies.
                        for (FeeDueDetailsModelClass mFeeDueDetailsModelClass : mfeeDueDetailsList) {
                            String mfeeDuedate = mFeeDueDetailsModelClass.getDueDate();
                            String mfeeType = mFeeDueDetailsModelClass.getFeeType();
                            String mInstallmentName = mFeeDueDetailsModelClass.getInstallmentName();
                            String mFeeAccountId = mFeeDueDetailsModelClass.getFeeAccountId();
                            String mBalance = mFeeDueDetailsModelClass.getBalance();
                            String fineAmt = mFeeDueDetailsModelClass.getFineAmount();
                            String mAssignFeeTypeId = mFeeDueDetailsModelClass.getAssignFeeTypeId();
                            int mFeeTypeId = mFeeDueDetailsModelClass.getFeeTypeId();
                            String mInstallmentId = mFeeDueDetailsModelClass.getInstallmentId();
                            String mAmountTobePaid = mFeeDueDetailsModelClass.getAmountToBePaid();
                            String mDiscount = mFeeDueDetailsModelClass.getConcession();
                            String mAmountPaid = mFeeDueDetailsModelClass.getAmountPaid();
                            String feePlanFeeTypeID = mFeeDueDetailsModelClass.getFeePlanFeeTypeID();
                            String feeInstallmentStudentID = mFeeDueDetailsModelClass.getFeeInstallmentStudentID();
                            String mOccuranceID = mFeeDueDetailsModelClass.getOccuranceID();
                            String fineStatus = mFeeDueDetailsModelClass.getFineStatus();
                            String PostponedDate = mFeeDueDetailsModelClass.getPostponedDate();
                            String FeeAccountName = mFeeDueDetailsModelClass.getFeeAccountName();
                            int mpType = mFeeDueDetailsModelClass.getpType();
                            boolean mIsTransportFees = mFeeDueDetailsModelClass.isTransportFees();
                            int IsTransportFee;
                            // The transport flag is stored as 1 for true and 0 for false.
                            if(mIsTransportFees){
                                IsTransportFee=1;
                            }else {
                                IsTransportFee=0;
                            }
                            double gstPer = mFeeDueDetailsModelClass.getGstPercentage();
                            taxName = mFeeDueDetailsModelClass.getTaxName();
                            // Balance and fine must be numeric strings. They are parsed as floats
                            // and added to the double total, so "4999.6" and "50" add about
                            // 5049.6.
                            totalInstAmt += (Float.parseFloat(mBalance)+Float.parseFloat(fineAmt));
                            dueDetailsModelClass = new FeeDueDetailsModelClass();
                            dueDetailsModelClass.setDueDate(mfeeDuedate);
                            dueDetailsModelClass.setFeeType(mfeeType);
                            dueDetailsModelClass.setInstallmentName(mInstallmentName);
                            dueDetailsModelClass.setFeeAccountId(mFeeAccountId);
                            dueDetailsModelClass.setBalance(mBalance);
                            dueDetailsModelClass.setFineAmount(fineAmt);
                            dueDetailsModelClass.setAssignFeeTypeId(mAssignFeeTypeId);
                            dueDetailsModelClass.setFeeTypeId(mFeeTypeId);
                            dueDetailsModelClass.setInstallmentId(mInstallmentId);
                            dueDetailsModelClass.setPaymentTypeId(String.valueOf(mpType));
                            dueDetailsModelClass.setAmountToBePaid(mAmountTobePaid);
                            dueDetailsModelClass.setDiscount(mDiscount);
                            dueDetailsModelClass.setAmountPaid(mAmountPaid);
                            dueDetailsModelClass.setFeePlanFeeTypeID(feePlanFeeTypeID);
                            dueDetailsModelClass.setFeeInstallmentStudentID(feeInstallmentStudentID);
                            dueDetailsModelClass.setOccuranceID(mOccuranceID);
                            dueDetailsModelClass.setFineStatus(fineStatus);
                            dueDetailsModelClass.setPostponedDate(PostponedDate);
                            dueDetailsModelClass.setFeeAccountName(FeeAccountName);
                            dueDetailsModelClass.setpType(mpType);
                            dueDetailsModelClass.setIsTransportFee(IsTransportFee);
                            dueDetailsModelClass.setGstPercentage(gstPer);
                            dueDetailsModelClass.setTaxName(taxName);
                            list.add(dueDetailsModelClass);

                        }
                        installmentModelClass.setFeeDuesDetails(list);
                        // The installment is added even when it has no detail rows.
                        mFeeInstallmentList.add(installmentModelClass);
                    }

                    // INVISIBLE still keeps the button's space in the layout, unlike GONE.
                    if(financingSourceEMI==1){
                        emiProceedToPay.setVisibility(View.VISIBLE);
                    }else{
                        emiProceedToPay.setVisibility(View.INVISIBLE);
                    }
                    // A fresh adapter is set on each load over the rebuilt list.
                    FeeDuesAdapter installmentAdapter = new FeeDuesAdapter(context, mFeeInstallmentList);
                    mFeePaidDetails.setAdapter(installmentAdapter);

                    // An empty response shows the no-data text instead of the list.
                    if (mFeeInstallmentList.size() == 0) {
                        mShowNodataText.setVisibility(View.VISIBLE);
                        mFeePaidDetails.setVisibility(View.GONE);
                    } else {
                        mShowNodataText.setVisibility(View.GONE);
                        mFeePaidDetails.setVisibility(View.VISIBLE);
                    }

                    // Runs only when EMI is enabled. Otherwise loanAmount stays "0" and the button
                    // label is left as it was.
                    if(financingSourceEMI==1){
                        if(financingSourceId==2){

                            if(!isPartialAmount){

                                // The loan amount is the rounded total of balance plus fine across
                                // every installment returned, for example 4999.6 + 2000 + 50 =
                                // 7049.6, which becomes "7050". With EMI enabled it is set for every
                                // source except a partial amount on source 2, which keeps the "0"
                                // reset above, so the EMI button then shows the "no due" toast.
                                loanAmount=String.valueOf((int)Math.round(totalInstAmt));
                                getEMIPlans();
                            }else {

                                // A partial amount on source 2 skips the plans fetch and shows the
                                // generic label.
                                setPayEMIAmount(0,0);
                            }
                        }else {

                            // Other sources apply for a loan of the whole due.
                            loanAmount=String.valueOf((int)Math.round(totalInstAmt));
                            // The EMI button keeps its generic label, since no plans are fetched
                            // for these sources.
                            setPayEMIAmount(0,0);
                        }
                    }
                }else{
                    // A null response or body shows the alert and leaves the previous list and
                    // totals untouched.
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FeeDueInstallmentModel>> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(activity);
            }
        });
    }

    /**
     * Stores the sum of amount and fine as a decimal string; for example, 4500.0 and 50.0 give
     * "4550.0". A null payAmount throws on unboxing.
     */
    public void setPayAmount(Double payAmount,double fineAmount) {
        this.payingAmount = String.valueOf(payAmount+fineAmount);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view with the stored user name, or an empty name if none is saved.
        String username=mSharedPref.getString("usernamekey", "");
        Bundle params = new Bundle();
        params.putString("user_name",username);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FeeDueDetailsActivity.this);
        mFirebaseAnalytics.logEvent("PAGE_FEE_DUES", params);
        // Clears the selection flag so a visit starts without a leftover selection.
        isInstallmentChecked  = false;
        // Skips the reload while the terms dialog is open, for example on return from the browser
        // opened by the accept text. A reload then would reset the list, totals and chosen amount
        // under the open dialog.
        if(mTermsConditionsDialog!=null && !mTermsConditionsDialog.isShowing())
            loadFeeDetails();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key and returns true to consume the event.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Dismissed before stopping so the shared progress dialog does not stay up while the
        // screen is hidden. Later callbacks only dismiss it if it is showing.
        if (mProgressbar != null && mProgressbar.isShowing()) {
            mProgressbar.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so destroying an older screen does not wipe a
        // newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
