/*
 * Keeps the user's zoom and pan in zoomMatrix, in view coordinates. On each gesture it rebuilds
 * the drawn matrix as the image fitted and centred in the padded view, followed by that zoom. The
 * pinch detector gets every touch event first, and single-finger moves pan only while zoomed in.
 */
package com.dalbenia.accordparent.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that zooms with two fingers (1x to 4x) and pans with one while zoomed. */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Tracks the total zoom held in zoomMatrix, so the clamp works on it without reading the
     * matrix back.
     */
    private float scale = MIN_SCALE;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the product and rescales the step to match: at 3.5 with a step of 1.5,
                // 5.25 is cut to 4 and the matrix scales by 4/3.5, about 1.14.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x, any leftover translation is cleared so the image returns to its
                // fitted position.
                if (scale == MIN_SCALE) {
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
    }

    /** The current zoom: 1 is the image fitted to the view. */
    public float getCurrentZoom() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated even when no pan happens, so the first move after a pinch, or at 1x,
                // does not jump by a stale distance.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Claims every event without calling super, so the rest of each gesture arrives here.
        return true;
    }

    private void applyMatrix() {
        if (getDrawable() == null) {
            return;
        }
        // The fitted image, then the user's zoom and pan on top of it.
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        Matrix fit = new Matrix();
        // Before layout, or with an image that has no size, the fit stays the identity instead of
        // dividing by zero.
        if (dw > 0 && dh > 0 && vw > 0 && vh > 0) {
            // For example, a 200 by 100 image in a 400 by 400 area scales by 2 to 400 by 200, then
            // shifts down 100 to centre.
            float fitScale = Math.min(vw / dw, vh / dh);
            fit.setScale(fitScale, fitScale);
            fit.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
        }
        fit.postConcat(zoomMatrix);
        // The image matrix takes effect only under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(fit);
    }
}
