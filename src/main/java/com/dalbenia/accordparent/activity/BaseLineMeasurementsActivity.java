/*
 * Shows a student's baseline uniform and shoe measurements. onCreate binds the layout, prepares
 * the spinner and stores the application context in a static field. It then checks connectivity
 * and, if online, asks the school API for the measurements of the enrollment id kept in shared
 * preferences. The asynchronous response binds the first uniform entry and the first shoe entry
 * into the data-binding layout, or shows an alert. onStop hides the spinner, and onDestroy cancels
 * the outstanding request, whose failure callback then stays silent.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.activity.databinding.ActivityBaseLineMeasurementsBinding;
import com.dalbenia.accordparent.model.SchoolStoreStudentMeasurementsModel;
import com.dalbenia.accordparent.model.SchoolStoreStudentShoeMeasurementsModel;
import com.dalbenia.accordparent.model.SchoolStoreStudentUniFormMeasurementsModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseLineMeasurementsActivity extends AppCompatActivity {

    /**
     * Generated binding for the layout; its uniform and shoe variables stay unset until a response
     * with non-empty lists arrives.
     */
    ActivityBaseLineMeasurementsBinding binding;
    private TransparentProgressDialog mProgressbar;
    private Activity activity;
    private SharedPreferences mSharedPref;
    /**
     * Held so onDestroy can cancel the request still in flight; it is replaced each time
     * getStudentBaseLine runs.
     */
    private Call<SchoolStoreStudentMeasurementsModel> baseLineCall;
    /**
     * Static, so setFont can reach it without an instance; it holds the application context, not
     * the activity, and is assigned only in onCreate.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_base_line_measurements);
        activity = this;
        // Set before any network or font code, since getSchoolStoreStudentBaseLine and setFont
        // both read this static field.
        context = getApplicationContext();
        mSharedPref = Utility.getSharedPrefs(context);
        mProgressbar = new TransparentProgressDialog(activity, R.drawable.spinner_loading_imag);

        getSupportActionBar().setTitle("Measurements");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The fetch starts on every creation, including a recreation, so the measurements are
        // requested again each time.
        getSchoolStoreStudentBaseLine();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but the method falls through and still returns the
        // result of super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any style other than "bold" (compared case-insensitively) gets the plain typeface; it reads
     * the static context, so it depends on onCreate having run at least once.
     */
    public static void setFont(TextView textView, String style) {
        Typeface typeface = Utility.getFontStyle(context);
        if (style.equalsIgnoreCase("bold")) {
            textView.setTypeface(typeface, Typeface.BOLD);
        } else {
            textView.setTypeface(typeface);
        }
    }

    private void getSchoolStoreStudentBaseLine() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks on the active network must pass; with no active network nothing is
        // requested, the spinner is never shown and only a toast appears.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getStudentBaseLine();
        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_LONG).show();
        }

    }

    private void getStudentBaseLine() {

        // The spinner is shown only if it isn't already up, so repeated calls don't stack it; each
        // callback dismisses it.
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface service = ApiClient.getClient1(context).create(ApiInterface.class);
        // A missing key falls back to "0", giving enrollment id 0; a non-numeric stored value
        // makes Integer.parseInt throw NumberFormatException before any request is sent.
        int enrollmentID = Integer.parseInt(mSharedPref.getString("studentEnrollmentIdKey", "0"));
        Call<SchoolStoreStudentMeasurementsModel> call = service.GetSchoolStoreStudentBaseLine(enrollmentID, Utility.getSchoolApiKey(context));
        baseLineCall = call;
        call.enqueue(new Callback<SchoolStoreStudentMeasurementsModel>() {
            @Override
            public void onResponse(Call<SchoolStoreStudentMeasurementsModel> call, Response<SchoolStoreStudentMeasurementsModel> response) {
                // Dismissed first so the spinner goes away whichever branch follows.
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    SchoolStoreStudentMeasurementsModel model = response.body();
                    ArrayList<SchoolStoreStudentUniFormMeasurementsModel> uniformmeasurementslist = model.getUniformMeasurements();
                    ArrayList<SchoolStoreStudentShoeMeasurementsModel> shoemeasureslist = model.getShoeMeasurements();
                    // Only the first entry of each list is shown; an empty list leaves that part
                    // of the layout unbound while the other part can still bind.
                    if (uniformmeasurementslist.size() > 0) {
                        SchoolStoreStudentUniFormMeasurementsModel uniFormMeasurementsModel = uniformmeasurementslist.get(0);
                        binding.setUniformMeasurements(uniFormMeasurementsModel);
                    }
                    if (shoemeasureslist.size() > 0) {
                        SchoolStoreStudentShoeMeasurementsModel studentShoeMeasurementsModel = shoemeasureslist.get(0);
                        binding.setShoeMeasurements(studentShoeMeasurementsModel);
                    }


                } else {
                    // A missing body, such as a non-2xx response whose payload Retrofit doesn't
                    // convert, shows the generic alert.
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<SchoolStoreStudentMeasurementsModel> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                // A call cancelled at destroy has no screen left to tell.
                if (!call.isCanceled()) {
                    Utility.showAlertDialog(activity);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
        String username = pref.getString("usernamekey", "");

        Bundle bundle = new Bundle();
        bundle.putString("user_name", username);
        // Logged on each resume, so every return to this screen counts again; a missing stored
        // name is logged with the default.
        FirebaseAnalytics.getInstance(this).logEvent("PAGE_BASELINE_MEASUREMENTS", bundle);
    }

    @Override
    protected void onStop() {
        // Hiding the spinner here keeps its dialog from outliving the visible screen; the request
        // itself keeps running until onDestroy.
        if (mProgressbar != null && mProgressbar.isShowing()) {
            mProgressbar.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit call onFailure with isCanceled() true, which the failure
        // callback uses to skip its alert.
        if (baseLineCall != null) {
            baseLineCall.cancel();
        }
        super.onDestroy();
    }
}
