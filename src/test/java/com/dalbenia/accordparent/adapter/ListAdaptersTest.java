/*
 * Checks two list adapters by calling getView directly. The grid adapter pairs each label with the
 * drawable at the same index. The plan adapter formats a plan's rates, EMI and total as labelled
 * text.
 */
package com.dalbenia.accordparent.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.GrayQuestPlansModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gridCellsShowTheirLabelAndImage() {
        // The labels and drawables are parallel arrays of equal length, and the count of 2 follows
        // them.
        GridAdapter adapter = new GridAdapter(context, new String[]{"Fees", "Results"},
                new int[]{R.drawable.noimage, R.drawable.border});
        assertEquals(2, adapter.getCount());
        View cell = adapter.getView(1, null, null);
        assertEquals("Results", text(cell, R.id.grid_item_label));
        ImageView image = cell.findViewById(R.id.grid_item_image);
        // Robolectric records the resource id a drawable was created from, which tells which image
        // is shown.
        assertEquals(R.drawable.border, shadowOf(image.getDrawable()).getCreatedFromResId());
        // a reused cell takes the new position's values
        assertEquals("Fees", text(adapter.getView(0, cell, null), R.id.grid_item_label));
    }

    @Test
    public void planRowsShowRatesEmiAndTotal() {
        ArrayList<GrayQuestPlansModel> plans = new Gson().fromJson("[{PlanName:'6 Months',InterestRate:12.5,"
                + "PlanEmiAmount:2500.5,EmiCount:6,ProcessingRate:1.0}]", new TypeToken<ArrayList<GrayQuestPlansModel>>() {}.getType());
        View row = new GrayQuestPlansAdapter(context, plans).getView(0, null, null);

        assertEquals("6 Months", text(row, R.id.txv_plan_name));
        assertEquals("Interest Rate : 12.5%", text(row, R.id.txv_interest_rate));
        assertEquals("EMI : 2500.5 * 6", text(row, R.id.txv_emi));
        // A whole-number rate loses its decimals, so 1.0 prints as 1, while 12.5 keeps its
        // fraction.
        assertEquals("Processing Rate : 1%", text(row, R.id.txv_processing_rate));
        // The total is EMI times count, 2500.5 × 6 = 15003, printed without decimals and with no
        // processing amount added.
        assertEquals("Total Amount Through EMI: 15003", text(row, R.id.txv_total_amount));
    }
}
