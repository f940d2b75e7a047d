/*
 * Shows the EMI plans offered for a fee amount handed over by the launching screen, and lets the
 * user go on to apply for the loan. onCreate copies the intent extras into fields, then
 * initializations binds the views and calls getEMIPlans. getEMIPlans checks connectivity before
 * getGrayQuestEMIPlans enqueues a Retrofit request, and its callback either fills the list or
 * shows the no-data message. Tapping the apply button forwards the same five extras unchanged to
 * GrayQuestActivity. The progress dialog is shown before the request and dismissed on response,
 * failure, pause and stop.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.adapter.GrayQuestPlansAdapter;
import com.dalbenia.accordparent.model.GrayQuestPlansModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GrayQuestPlansActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = GrayQuestPlansActivity.class.getName();
    private Activity myActivity;
    private TextView mAmount;
    private TextView mApplyLoan;
    private TextView mNoData;
    private ListView mPlans;
    private TransparentProgressDialog mProgressbar;
    private Context context;
    private Typeface typeface;
    /**
     * The amount the server computes plans for, shown in the header and forwarded on apply; it
     * stays "0" when the extra is absent.
     */
    private String totalFeeBalance = "0";
    private String feeBalance = "0";
    private String academicYearId = "0";
    private String classId = "0";
    private boolean isPaymentGateway = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gray_quest_plans);
        myActivity = this;
        context = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        getSupportActionBar().setTitle("EMI Plans");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressbar = new TransparentProgressDialog(this, R.drawable.spinner_loading_imag);
        // The launching intent must carry extras, because every read below goes through this
        // bundle; each key missing from it falls back to its default.
        Bundle extras = getIntent().getExtras();
        isPaymentGateway = extras.getBoolean("IsPaymentGateway", false);
        feeBalance = extras.getString("FeeBalance", "0");
        totalFeeBalance = extras.getString("TotalFeeBalance", "0");
        academicYearId = extras.getString("AcademicYearId", "0");
        classId = extras.getString("ClassId", "0");
        initializations();
    }

    private void initializations() {
        mPlans = findViewById(R.id.lst_plans);
        mApplyLoan = findViewById(R.id.txv_apply_loan);
        mNoData = findViewById(R.id.txv_no_data);
        mAmount = findViewById(R.id.txv_total_fee_due);
        mPlans.setDividerHeight(0);
        mNoData.setTypeface(typeface);
        mApplyLoan.setTypeface(typeface, Typeface.BOLD);
        mApplyLoan.setOnClickListener(this);
        // Both views stay hidden until a response arrives, so the user cannot apply before any
        // plan is known, and no empty message flashes during loading.
        mApplyLoan.setVisibility(View.GONE);
        mNoData.setVisibility(View.GONE);
        // The amount is shown exactly as received, with no formatting; for example "25000" gives
        // "Loan Amount : 25000".
        mAmount.setText("Loan Amount : " + totalFeeBalance);
        getEMIPlans();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the apply button registers this listener, but the check keeps any other view from
        // launching the loan screen.
        if (v == mApplyLoan) {
            Intent intent = new Intent(context, GrayQuestActivity.class);
            intent.putExtra("FeeBalance", feeBalance);
            intent.putExtra("TotalFeeBalance", totalFeeBalance);
            intent.putExtra("IsPaymentGateway", isPaymentGateway);
            intent.putExtra("AcademicYearId", academicYearId);
            intent.putExtra("ClassId", classId);
            startActivity(intent);
        }
    }

    private void getEMIPlans() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so it is checked first. When
        // offline, no request is sent and no spinner is shown, and the list stays empty behind the
        // toast.
        if (connectivitymanager.getActiveNetworkInfo() != null && connectivitymanager.getActiveNetworkInfo().isAvailable() && connectivitymanager.getActiveNetworkInfo().isConnected()) {
            getGrayQuestEMIPlans();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void getGrayQuestEMIPlans() {
        if (mProgressbar != null && ! mProgressbar.isShowing())
            mProgressbar.show();

        SharedPreferences sharedPreferences =getSharedPreferences("", Context.MODE_PRIVATE);
        // Both stored IDs must be decimal integer strings, because Integer.parseInt on the next
        // lines throws before the request is sent otherwise; a missing key gives "0".
        String parentOrgID =   sharedPreferences.getString("orgnizationIdKey","0");
        String parentBranchID = sharedPreferences.getString("BranchIdKey","0");

        ApiInterface apiInterface = ApiClient.getClient1(getApplicationContext()).create(ApiInterface.class);
        Call<ArrayList<GrayQuestPlansModel>> call = apiInterface.GetGrayQuestEMIPlans(totalFeeBalance,Integer.parseInt(parentOrgID) ,Integer.parseInt(parentBranchID),Utility.getSchoolApiKey(context));
        // enqueue runs the call off the main thread and Retrofit on Android delivers the callback
        // on the main thread, which is why the callback can touch views directly.
        call.enqueue(new Callback<ArrayList<GrayQuestPlansModel>>() {
            @Override
            public void onResponse(Call<ArrayList<GrayQuestPlansModel>> call, Response<ArrayList<GrayQuestPlansModel>> response) {
                // The spinner is dismissed first, so it clears on every branch below.
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                // Retrofit leaves the body null for non-success HTTP codes, so a server error ends
                // in the generic alert rather than the empty-list message.
                if(response != null && response.body() != null) {
                    ArrayList<GrayQuestPlansModel> plans = response.body();
                    // An empty list shows the no-data text and keeps the apply button hidden.
                    if (plans.size() > 0) {
                        mApplyLoan.setVisibility(View.VISIBLE);
                        mNoData.setVisibility(View.GONE);
                        GrayQuestPlansAdapter adapter = new GrayQuestPlansAdapter(getApplicationContext(), plans);
                        mPlans.setAdapter(adapter);
                    } else {
                        mApplyLoan.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<GrayQuestPlansModel>> call, Throwable t) {
                // Reached on network errors and on responses that cannot be converted to the plan
                // list; the spinner is cleared before the alert.
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mProgressbar.isShowing())
            mProgressbar.dismiss();
    }

    @Override
    protected void onStop() {
        if (mProgressbar != null && mProgressbar.isShowing())
            mProgressbar.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the activity reference that the callbacks use for alert dialogs.
        this.myActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Logs a screen event each time the screen comes to the foreground, tagged with the stored
        // user name, or "" if none is stored.
        final SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("usernamekey", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_name",userName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("gray_quest_plans",bundle);
        super.onResume();
    }
}
