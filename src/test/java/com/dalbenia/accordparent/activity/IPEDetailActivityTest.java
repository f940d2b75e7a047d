/*
 * Opens the exam detail screen for a logged-in session with the exam's extras and checks what it
 * builds from the server's marks: a table nested inside the marks container, the exam date line,
 * and a bar chart. The chart's bars and the table's marks come from the same server data, so the
 * two sets of asserts must agree.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalbenia.accordparent.TestUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPEDetailActivityTest {

    /**
     * Reads one cell's text, so every row must be a TableRow and every cell a TextView, or the
     * casts throw ClassCastException.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void marksTableAndChartComeFromTheServer() throws Exception {
        TestUtil.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPEDetailActivity.class)
                .putExtra("ExamName", "Half Yearly").putExtra("ExaminationID", 3)
                .putExtra("TypeId", 2).putExtra("Date", "12-09-2026");
        IPEDetailActivity activity = Robolectric.buildActivity(IPEDetailActivity.class, intent).setup().get();
        TableLayout marks = activity.findViewById(R.id.marks_table);
        // The marks arrive after an asynchronous load, so the checks wait until the container has
        // its first child.
        TestUtil.idleUntil(() -> marks.getChildCount() > 0);

        TableLayout table = (TableLayout) marks.getChildAt(0);
        // Four rows, with the subject rows asserted at indexes 1 to 3.
        assertEquals(4, table.getChildCount());
        assertEquals("Mathematics", cell(table, 1, 0));
        assertEquals("45/60", cell(table, 1, 1));
        assertEquals("58", cell(table, 1, 2));
        assertEquals("2", cell(table, 1, 3));
        assertEquals("20.05/75", cell(table, 2, 1));
        assertEquals("AB/75", cell(table, 3, 1));
        assertEquals("Date Of Exam : 12-09-2026", ((TextView) activity.findViewById(R.id.exam_date)).getText().toString());

        BarDataSet bars = ((BarChart) activity.findViewById(R.id.barChart)).getData().getDataSet();
        assertEquals(3, bars.getEntryCount());
        // The expected bars are the table's marks as percentages: 45/60 gives 75, 20.05/75 gives
        // 26.733, which is within 0.01 of 26.73, and the "AB" row gives 0.
        assertEquals(75f, bars.getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(26.73f, bars.getEntryForIndex(1).getVal(), 0.01f);
        assertEquals(0f, bars.getEntryForIndex(2).getVal(), 0f);
    }
}
