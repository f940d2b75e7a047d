/*
 * List adapter with one row per installment. The row has a checkbox for the installment and one
 * line per fee showing its balance and any fine. Ticking a box marks the installment selected,
 * then totals the balances and fines of every selected installment and passes the totals to the
 * fee dues screen.
 */
package com.dalbenia.accordparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.accordparent.activity.FeeDueDetailsActivity;
import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.FeeDueDetailsModelClass;
import com.dalbenia.accordparent.model.FeeDueInstallmentModelClass;

import java.util.ArrayList;

/**
 * One row per installment with its fee lines. Ticking installments selects them for payment, and
 * the fee dues screen is given the selected balances and fines as the amount to pay.
 */
public class FeeDuesAdapter extends BaseAdapter {
    private final ArrayList<FeeDueInstallmentModelClass> installments;
    private final LayoutInflater inflater;

    public FeeDuesAdapter(Context context, ArrayList<FeeDueInstallmentModelClass> installments) {
        this.installments = installments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return installments.size();
    }

    @Override
    public Object getItem(int position) {
        return installments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. Its old contents are reset below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_fee_dues, parent, false);
        FeeDueInstallmentModelClass installment = installments.get(position);
        CheckBox check = row.findViewById(R.id.chk_installment);
        // The old listener is cleared before setChecked so that restoring this row's state does
        // not fire the previous installment's listener and change its selection.
        check.setOnCheckedChangeListener(null);
        check.setText(installment.getInstallmentName() + " (Due : " + installment.getDueDate1() + ")");
        check.setChecked(installment.isSelected());
        check.setOnCheckedChangeListener((button, isChecked) -> {
            installment.setSelected(isChecked);
            updatePayAmount();
        });
        LinearLayout lines = row.findViewById(R.id.ll_fee_lines);
        // Lines from the recycled row's earlier installment are removed first, so lines do not
        // pile up.
        lines.removeAllViews();
        for (FeeDueDetailsModelClass fee : installment.getFeeDuesDetails()) {
            TextView line = new TextView(row.getContext());
            String text = fee.getFeeType() + " : " + fee.getBalance();
            // The fine text appears only for a fine above zero. A non-numeric fine string makes
            // parseDouble throw.
            if (Double.parseDouble(fee.getFineAmount()) > 0) {
                text += " + Fine " + fee.getFineAmount();
            }
            line.setText(text);
            lines.addView(line);
        }
        return row;
    }

    /**
     * Walks all installments, not just the visible rows, so the totals match the whole selection.
     * Example: selected fees with balances "1000" and "500" and fines "0" and "50" give a balance
     * of 1500 and a fine of 50.
     */
    private void updatePayAmount() {
        double balance = 0;
        double fine = 0;
        for (FeeDueInstallmentModelClass installment : installments) {
            if (installment.isSelected()) {
                for (FeeDueDetailsModelClass fee : installment.getFeeDuesDetails()) {
                    balance += Double.parseDouble(fee.getBalance());
                    fine += Double.parseDouble(fee.getFineAmount());
                }
            }
        }
        FeeDueDetailsActivity.getInstance().setPayAmount(balance, fine);
    }
}
