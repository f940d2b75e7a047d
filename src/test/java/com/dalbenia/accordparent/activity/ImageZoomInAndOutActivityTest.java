/*
 * Checks the zoomable image screen in three cases. With a path on the test server it shows the
 * downloaded bitmap. With an empty path it shows the placeholder drawable. A two-finger gesture
 * scales the view, but only within 1 to 4 times. Native graphics mode makes Robolectric decode the
 * served file, so the bitmap's real size can be asserted.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalbenia.accordparent.TestUtil;
import com.dalbenia.accordparent.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageZoomInAndOutActivityTest {

    /**
     * Every test starts the screen through this, passing the path as the "ImagePath" extra;
     * setup() takes the activity through resume before any touch is sent.
     */
    private static ImageZoomInAndOutActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageZoomInAndOutActivity.class)
                .putExtra("ImagePath", path);
        return Robolectric.buildActivity(ImageZoomInAndOutActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDownloadedImage() throws Exception {
        ImageZoomInAndOutActivity activity = open(TestUtil.login(RuntimeEnvironment.getApplication()).url() + "images/student.png");
        TouchImageView image = activity.findViewById(R.id.imageView);
        // The image comes from a download, so the test waits for a drawable before reading it.
        TestUtil.idleUntil(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());
    }

    /**
     * Builds a two-pointer event centred on x 160, y 200, with the fingers span pixels apart; span
     * 600, for example, puts them at -140 and 460. Pointer ids 0 and 1 must differ so the two
     * fingers are tracked separately.
     */
    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 160 - span / 2;
        at[1].x = 160 + span / 2;
        at[0].y = at[1].y = 200;
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsBetweenOneAndFourTimes() throws Exception {
        // The empty path loads the placeholder, so the gesture needs no network.
        TouchImageView image = open("").findViewById(R.id.imageView);
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The second finger goes down at pointer index 1, which is encoded into the action's
        // pointer index bits.
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 600));
        // spread twice as wide: twice the zoom; far wider: held at 4; pinched in: back to 1
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 1200));
        // From span 600 to 1200 the ratio is 2. Going on to 6000 would give 2 × 5 = 10, so the
        // zoom is held at 4. Back to 600 would give 4 × 0.1 = 0.4, so it is held at 1.
        assertEquals(2f, image.getCurrentZoom(), 0.01f);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 6000));
        assertEquals(4f, image.getCurrentZoom(), 0.01f);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 600));
        assertEquals(1f, image.getCurrentZoom(), 0.01f);
    }

    @Test
    public void showsNoImageForAnEmptyPath() {
        TouchImageView image = open("").findViewById(R.id.imageView);
        assertEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
