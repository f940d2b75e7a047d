/*
 * Stand-in for MPAndroidChart's BarChart (not served by Maven Central): the v2-style members the
 * app calls. It draws one plain bar per entry, scaled between the left axis' minimum and maximum,
 * with the bar's label under it, and grows the bars in when animateY is called.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * onDraw never reads this right axis, while MPAndroidChart draws the right axis' labels by
     * default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike MPAndroidChart, which draws axis lines, grid lines and value labels by default,
        // this draws only the bars, their x labels and the description, with no legend.
        super.onDraw(canvas);
        float textSize = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, 0, textSize, paint);
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        int count = data.getDataSet().getEntryCount();
        float plotBottom = getHeight() - textSize * 1.5f;
        float range = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        float slot = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            BarEntry entry = data.getDataSet().getEntryForIndex(i);
            float fraction = range <= 0 ? 0 : (entry.getVal() - axisLeft.getAxisMinimum()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction)) * phaseY;
            float left = entry.getXIndex() * slot + slot * 0.2f;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(left, plotBottom - fraction * (plotBottom - textSize), left + slot * 0.6f, plotBottom, paint);
            paint.setColor(Color.DKGRAY);
            if (entry.getXIndex() < data.getXVals().size()) {
                canvas.drawText(data.getXVals().get(entry.getXIndex()), left, getHeight() - textSize * 0.3f, paint);
            }
        }
    }
}
