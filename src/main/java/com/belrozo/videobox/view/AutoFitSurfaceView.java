package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** A surface view that measures itself to the aspect ratio it is given, within its bounds. */
public class AutoFitSurfaceView extends SurfaceView {
    private float aspectRatio;

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        aspectRatio = (float) width / height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == 0f || width == 0 || height == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        // camera sizes are landscape; the preview keeps the ratio in whichever way the view is longer
        float ratio = width < height ? 1f / aspectRatio : aspectRatio;
        if (width < height * ratio) {
            setMeasuredDimension(width, Math.round(width / ratio));
        } else {
            setMeasuredDimension(Math.round(height * ratio), height);
        }
    }
}
