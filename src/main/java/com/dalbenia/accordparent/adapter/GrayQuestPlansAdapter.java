/*
 * Fills a list with payment-plan rows, one per model in the caller's list. Each row shows the plan
 * name, the interest rate, the EMI amount times the count, the processing rate, and a total equal
 * to the EMI amount multiplied by the EMI count. Views are reused through a ViewHolder stored in
 * each row's tag, and every number is formatted with one shared DecimalFormat.
 */
package com.dalbenia.accordparent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.GrayQuestPlansModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GrayQuestPlansAdapter extends BaseAdapter {
    private ArrayList<GrayQuestPlansModel> GQPlans = new ArrayList<>();
    private final Typeface fontMuseo;
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * The pattern "##.##" keeps at most two decimals and adds no trailing zeros. For example, 12.5
     * becomes "12.5", 12.456 becomes "12.46", and 12.0 becomes "12".
     */
    private DecimalFormat df;
    private int pos;

    public static class ViewHolder {
        TextView mPlanName, mInterestRate, mEMICount, mProcessingRate, mTotalAmount;
    }

    public GrayQuestPlansAdapter(Context context, ArrayList<GrayQuestPlansModel> GQPlans) {
        mContext = context;
        this.GQPlans = GQPlans;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontMuseo = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
        df = new DecimalFormat("##.##");
    }

    @Override
    public int getCount() {
        if (GQPlans == null)
            return 0;
        else
            return GQPlans.size();
    }

    /**
     * Items and ids are not used by this adapter; each row's data comes straight from GQPlans in
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View grid;
        ViewHolder holder;
        // The position is stored in the field and read back below to choose the model for this
        // row.
        pos = position;
        // A row is inflated only when there is no recycled view; the holder keeps the view lookups
        // and sets the typeface once.
        if (convertView == null) {
            holder = new ViewHolder();
            grid = inflater.inflate(R.layout.list_item_gray_quest_plans, null);
            holder.mPlanName = grid.findViewById(R.id.txv_plan_name);
            holder.mInterestRate = grid.findViewById(R.id.txv_interest_rate);
            holder.mEMICount = grid.findViewById(R.id.txv_emi);
            holder.mProcessingRate = grid.findViewById(R.id.txv_processing_rate);
            holder.mTotalAmount = grid.findViewById(R.id.txv_total_amount);
            holder.mPlanName.setTypeface(fontMuseo);
            holder.mInterestRate.setTypeface(fontMuseo);
            holder.mEMICount.setTypeface(fontMuseo);
            holder.mProcessingRate.setTypeface(fontMuseo);
            holder.mTotalAmount.setTypeface(fontMuseo);
            grid.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            grid = convertView;
        }
        GrayQuestPlansModel grayQuestPlansModel = GQPlans.get(this.pos);
        holder.mPlanName.setText(Html.fromHtml(grayQuestPlansModel.getPlanName()));
        holder.mInterestRate.setText(Html.fromHtml("Interest Rate : " + df.format(grayQuestPlansModel.getInterestRate()) + "%"));
        // For an EMI amount of 1500.456 and a count of 6, this shows "EMI : 1500.46 * 6"; the
        // count is not passed through df.
        holder.mEMICount.setText(Html.fromHtml("EMI : " + df.format(grayQuestPlansModel.getPlanEmiAmount()) + " * " + grayQuestPlansModel.getEmiCount()));
        holder.mProcessingRate.setText(Html.fromHtml("Processing Rate : " + df.format(grayQuestPlansModel.getProcessingRate()) + "%"));
        // The total is computed from the unrounded EMI amount and only then formatted. For
        // example, 1500.456 * 6 = 9002.736, which shows as 9002.74, not the 9002.76 that the
        // rounded amount would give.
        holder.mTotalAmount.setText(Html.fromHtml("Total Amount Through EMI: " + df.format((grayQuestPlansModel.getPlanEmiAmount() * grayQuestPlansModel.getEmiCount()))));
        return grid;
    }

}
