/*
 * Shows one exam's results per subject as a table, and the percentage score of each subject as a
 * bar chart. onCreate reads the stored enrollment and branch-section IDs and the exam extras,
 * setUpIds fills the header, and GetStudentMarksDetails checks connectivity before getStudentMarks
 * enqueues the request. Any non-null response body replaces mIPEList and calls DisplayIPETable,
 * which builds the table and then displayGraph. addValuesToBarEntries and
 * addValuesToBarEntryLabels walk mIPEList in the same order, so bar i lines up with subject label
 * i. When the response holds no subjects, the table shows only its header row and the chart gets
 * no entries.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.model.ResultModelClass;
import com.dalbenia.accordparent.model.StudentMarksModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPEDetailActivity extends AppCompatActivity {
    private static final String TAG = IPEDetailActivity.class.getName();
    private Activity activity;
    private TableLayout mMarks;
    private TextView mExamNameText;
    private TextView mExamDateText;
    private TextView mShowNodataText;
    private TransparentProgressDialog mProgressbar;
    private String mStudentEnrollmentID;
    private ConnectivityManager conMgr;
    private String mBranchSectionId;
    private String mExamName;
    private String mExamDate;
    private int mExamId;
    private int mTypeId;
    private Typeface fontMuseo;
    /**
     * Starts empty, so the loops that walk it do nothing before a response arrives; it is replaced
     * by the server's subject list.
     */
    private ArrayList<ResultModelClass> mIPEList = new ArrayList<>();
    private Context context;
    private BarChart mChart;
    /**
     * Filled in parallel by index, one entry and one label per subject.
     */
    private ArrayList<BarEntry> barEntries ;
    private ArrayList<String> barEntryLabels ;

    private BarDataSet barDataSet ;
    private BarData barData ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipe_details);
        activity = this;
        context = getApplicationContext();
        fontMuseo = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mChart = findViewById(R.id.barChart);

        barEntryLabels = new ArrayList<String>();
        barEntries = new ArrayList<BarEntry>();
        getSupportActionBar().setTitle("IPE Result");
        SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
        // The fallback is the field's current value, which is still null here. Both keys must
        // therefore hold integer strings before this screen opens, or Integer.parseInt in
        // getStudentMarks throws.
        mStudentEnrollmentID = sharedPreferences.getString("studentEnrollmentIdKey",mStudentEnrollmentID);
        mBranchSectionId = sharedPreferences.getString("BranchSectionIDKey",mBranchSectionId);

        mExamName = getIntent().getExtras().getString("ExamName");
        // getInt yields 0 for a missing ID, and getString yields null for the name and date.
        mExamId = getIntent().getExtras().getInt("ExaminationID");
        mTypeId = getIntent().getExtras().getInt("TypeId");
        mExamDate = getIntent().getExtras().getString("Date");
        setUpIds();
        GetStudentMarksDetails();
    }

    private void setUpIds() {
        mProgressbar = new TransparentProgressDialog(this, R.drawable.spinner_loading_imag);
        mMarks = findViewById(R.id.marks_table);
        mExamNameText = findViewById(R.id.exam_name);
        mExamDateText = findViewById(R.id.exam_date);
        mShowNodataText = findViewById(R.id.alert_message_text_assessment);
        mExamNameText.setText(mExamName);
        mExamDateText.setText("Date Of Exam : "+mExamDate);
        mShowNodataText.setText("No Data Available");

        mExamNameText.setTypeface(fontMuseo);
        mShowNodataText.setTypeface(fontMuseo);
        mShowNodataText.setVisibility(View.GONE);
    }

    private void GetStudentMarksDetails() {
        conMgr =(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            getStudentMarks();
        } else {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void getStudentMarks() {
        if (mProgressbar != null && ! mProgressbar.isShowing())
            mProgressbar.show();
        // ApiClient.getClient1(context).create(ApiInterface.class) builds the typed service, and
        // GetStudentMarks sends the exam, section, enrollment and type IDs together with the
        // school API key.
        ApiInterface apiInterface = ApiClient.getClient1(context).create(ApiInterface.class);
        Call<StudentMarksModel> call = apiInterface.GetStudentMarks(mExamId,Integer.parseInt(mBranchSectionId), Integer.parseInt(mStudentEnrollmentID),mTypeId,Utility.getSchoolApiKey(context));
        call.enqueue(new Callback<StudentMarksModel>() {
            @Override
            public void onResponse(Call<StudentMarksModel> call, Response<StudentMarksModel> response) {
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                if (response != null && response.body() != null) {
                    // Cleared first, so if the body has no subjects, the table and chart are built
                    // from an empty list.
                    mIPEList.clear();
                    StudentMarksModel studentMarksModel = response.body();
                    if (studentMarksModel != null) {
                        ArrayList<ResultModelClass> resultModelClasses = studentMarksModel.getOverAllResult();
                        if (resultModelClasses != null && resultModelClasses.size() > 0) {
                            mIPEList = resultModelClasses;
                        }
                        // Called for any non-null body, even with no subjects, so the header row
                        // always appears once data returns.
                        DisplayIPETable();
                    }
                } else {
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<StudentMarksModel> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                Utility.showAlertDialog(activity);
            }
        });
    }

    private void DisplayIPETable() {
        // A fresh inner table is built and appended to the mMarks container, instead of rows being
        // added to mMarks directly.
        TableLayout table = new TableLayout(this);

        TableRow tableRow = new TableRow(this);

        TextView subjectNameHead = getHeaderElementTextView("Subject Name");
        TextView marksAchievedHead = getHeaderElementTextView("Marks acquired");
        TextView marksHighestHead = getHeaderElementTextView("Highest marks");
        TextView classRankHead = getHeaderElementTextView("Rank in the class");

        tableRow.addView(subjectNameHead);
        tableRow.addView(marksAchievedHead);
        tableRow.addView(marksHighestHead);
        tableRow.addView(classRankHead);
        tableRow.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));

        table.addView(tableRow);
        for(int i =0; i < mIPEList.size(); i++) {
            ResultModelClass resultModelClass = mIPEList.get(i);
            TableRow tableData = new TableRow(this);

            // getMinMarks supplies the acquired marks. The literal text "null" counts as absent
            // and becomes "AB", so such a row reads like "AB/100". After that, only a trailing
            // ".0" or ".00" is stripped.
            String marksAchievedValue = resultModelClass.getMinMarks();
            if(marksAchievedValue.equalsIgnoreCase("null"))
                marksAchievedValue = "AB";
            // Only a trailing ".0"/".00" is stripped: "45.00" and "45.0" become "45", while
            // "45.50" and "20.05" stay as written.
            marksAchievedValue = marksAchievedValue.replaceAll("\\.0+$","");

            String totalMarksValue = resultModelClass.getIpeMaxMarks();
            String highestMarks = resultModelClass.getHighestMarks();
            // Trimmed the same way, so "100.00" becomes "100" and the cell reads "45/100".
            totalMarksValue = totalMarksValue.replaceAll("\\.0+$","");
            highestMarks = highestMarks.replaceAll("\\.0+$","");
            TextView subjectName = getElementTextView(resultModelClass.getSubjectName());
            TextView marksAchievedTxt = getElementTextView(marksAchievedValue+"/"+totalMarksValue);
            TextView highestMarksTxt = getElementTextView(highestMarks);

            TextView subjectTotalRankTxt = getElementTextView(resultModelClass.getSubjectrank());

            tableData.addView(subjectName);
            tableData.addView(marksAchievedTxt);
            tableData.addView(highestMarksTxt);
            tableData.addView(subjectTotalRankTxt);
            // Rows alternate colors: index 0, the first data row under the header, is white, and
            // odd rows are light gray.
            if (i % 2 == 0)
                tableData.setBackgroundColor(Color.WHITE);
            else
                tableData.setBackgroundColor(getResources().getColor(R.color.gray_accentlite));
            table.addView(tableData);
        }

        mMarks.addView(table);
        // The chart is drawn only after the table, and from the same mIPEList.
        displayGraph();
    }

    public void displayGraph()
    {
        addValuesToBarEntries();
        addValuesToBarEntryLabels();
        mChart.setDescription("");
        YAxis leftAxis = mChart.getAxisLeft();
        // Both axes are pinned to 0–100 because the entries are percentages, which keeps bars
        // comparable between exams.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setAxisMaxValue(100f);
        rightAxis.setAxisMinValue(0f);
        barDataSet = new BarDataSet(barEntries,"Result");
        // This chart API pairs the x-axis labels list with the data set, so the label at index i
        // names the bar whose x index is i.
        barData = new BarData(barEntryLabels, barDataSet);
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        mChart.setData(barData);
        // Bars grow upward over 3000 ms.
        mChart.animateY(3000);
    }

    TextView getHeaderElementTextView(String elementTextValue)
    {
        TextView elementTextView = new TextView(this);
        // A width of 0 with weight 1.0 makes the four cells share the row width equally, so
        // headers and data columns line up.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);

        elementTextView.setLayoutParams(params);
        elementTextView.setText(elementTextValue);

        elementTextView.setTextSize(14);
        elementTextView.setTextColor(Color.WHITE);
        elementTextView.setTypeface(fontMuseo);
        elementTextView.setGravity(Gravity.CENTER);
        elementTextView.setBackgroundResource(R.drawable.border);
        elementTextView.setPadding(5, 7, 5, 7);
        return elementTextView;

    }

    TextView getElementTextView(String elementTextValue)
    {
        TextView elementTextView = new TextView(this);
        // Uses the same equal-weight layout as the header cells, so columns align; it differs only
        // in black text and taller padding.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);

        elementTextView.setLayoutParams(params);
        elementTextView.setText(elementTextValue);

        elementTextView.setTextSize(14);
        elementTextView.setTextColor(Color.BLACK);
        elementTextView.setTypeface(fontMuseo);
        elementTextView.setGravity(Gravity.CENTER);
        elementTextView.setPadding(5, 10, 5, 10);
        elementTextView.setBackgroundResource(R.drawable.border);

        return elementTextView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back the same way as the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void addValuesToBarEntryLabels(){

        for (int i = 0; i < mIPEList.size(); i++) {
            // The list starts empty and i rises from 0, so add(i, ...) appends in subject order.
            barEntryLabels.add(i, mIPEList.get(i).getSubjectName());
        }

    }

    public void addValuesToBarEntries(){

        for (int i = 0; i < mIPEList.size(); i++) {
            String minMarks = mIPEList.get(i).getMinMarks();
            if(minMarks.equalsIgnoreCase("null"))
                minMarks ="AB";
            // An absent mark, whether "null" or "AB", is plotted as a zero bar at index i, so the
            // remaining bars keep their alignment with the labels.
            if(minMarks.equalsIgnoreCase("AB"))
                barEntries.add(new BarEntry(0.0f, i));
            else {
                // Percentage of the maximum marks
                float percentage = ((Float.parseFloat(minMarks) * 100) / Float.parseFloat(mIPEList.get(i).getIpeMaxMarks()));
                // Example: minMarks "45" with max "60" gives 45*100/60 = 75.0. Both values must
                // parse as floats, or parseFloat throws; a max of "0" makes float division yield
                // Infinity.
                barEntries.add(new BarEntry(percentage, i));
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("usernamekey", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_name",userName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs this screen's analytics event each time it comes to the foreground.
        mFirebaseAnalytics.logEvent("PAGE_IPE_EXAM_DETAILS",bundle);

    }
    @Override
    protected void onStop() {
        // The dialog is dismissed before stopping, so it does not stay attached to a window that
        // is going away.
        if (mProgressbar != null && mProgressbar.isShowing())
            mProgressbar.dismiss();
        super.onStop();
    }
}
