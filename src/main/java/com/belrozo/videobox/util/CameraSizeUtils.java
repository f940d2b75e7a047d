package com.belrozo.videobox.util;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.Display;

/** Picks camera output sizes. */
public class CameraSizeUtils {

    /**
     * The largest output size of targetClass (by area) whose long and short edges both fit the
     * display's, or null when the camera offers none that fits.
     */
    public static <T> Size getPreviewOutputSize(Display display, CameraCharacteristics characteristics, Class<T> targetClass) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (display == null || map == null || map.getOutputSizes(targetClass) == null) {
            return null;
        }
        Point screen = new Point();
        display.getRealSize(screen);
        int longEdge = Math.max(screen.x, screen.y);
        int shortEdge = Math.min(screen.x, screen.y);
        Size best = null;
        for (Size size : map.getOutputSizes(targetClass)) {
            boolean fits = Math.max(size.getWidth(), size.getHeight()) <= longEdge
                    && Math.min(size.getWidth(), size.getHeight()) <= shortEdge;
            if (fits && (best == null || (long) size.getWidth() * size.getHeight() > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best;
    }
}
