/*
 * Drives the camera screen under Robolectric, with fake cameras registered in the shadow
 * CameraManager. The cases are no camera, back plus front with switching, a disconnect before
 * capture, and a full capture, preview, retake and send round trip. jpeg() builds the frame the
 * reader shadow hands out. The tests read private fields by name through ReflectionHelpers:
 * cameraState, cameraId, cameraStateCallback, cameraDevice, imageReader and imageReaderHandler.
 * Renaming any of those fields breaks these tests.
 */
package com.belrozo.videobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalbenia.accordparent.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import us.zoom.videomeetings.R;

/**
 * Two steps of a real camera that Robolectric's camera shadows do not carry are played here:
 * aborting a capture session's captures (not shadowed: it throws), and the camera delivering the
 * still capture's JPEG into the ImageReader (the shadow's reader gets no frames from a capture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.CapturingSession.class, CameraActivityTest.JpegImageReader.class})
public class CameraActivityTest {

    // The shadowed class is not in the SDK, so it is named by string with isInAndroidSdk false.
    // Its abortCaptures override does nothing.
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CapturingSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected void abortCaptures() {
        }
    }

    /** The reader hands out the JPEG the camera delivered last. */
    @Implements(ImageReader.class)
    public static class JpegImageReader extends ShadowImageReader {
        /**
         * This field is static, so every reader and every test shares it. A test sets it just
         * before it tells the listener an image is available.
         */
        static Image delivered;

        @Implementation
        protected Image acquireLatestImage() {
            // The image is handed out once. A second call before the next delivery returns null.
            Image image = delivered;
            delivered = null;
            return image;
        }
    }

    /** A still capture's JPEG, as the camera writes it: one plane holding the encoded bytes. */
    private static Image jpeg(int width, int height) throws Exception {
        // ImageIO encodes an all-black RGB image of the given size, so the bytes decode as a real
        // JPEG whose width the send test reads back.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        ByteBuffer bytes = ByteBuffer.wrap(out.toByteArray());
        // Both strides are 0 because a JPEG plane holds compressed data with no pixel layout,
        // matching what Android reports for that format.
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return 0; }
            @Override public int getPixelStride() { return 0; }
            @Override public ByteBuffer getBuffer() { return bytes; }
        };
        // Only the format, the size and the single plane carry data. The timestamp, transform and
        // scaling mode stay 0, and close does nothing.
        return new Image() {
            @Override public int getFormat() { return ImageFormat.JPEG; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            @Override public void close() { }
        };
    }

    private static void addCamera(String id, int facing) {
        // Every camera gets the same characteristics apart from facing: a sensor turned 90
        // degrees, the backward-compatible capability, 4x maximum digital zoom and a 4000x3000
        // active array.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // Two output sizes are added without a format, plus one JPEG size. That 640x480 matches
        // the frame the send test delivers.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(320, 240)).addOutputSize(new Size(1280, 720))
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(640, 480)).build());
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The activity finds cameras through the application's CameraManager. A test that
        // registers none takes the no-camera path.
        shadowOf(manager).addCamera(id, characteristics);
    }

    /** Opens the screen and, as Android does once its surface exists, tells it the surface is created. */
    private static CameraActivity open() throws Exception {
        // setup() runs create, start and resume. The fake surface holder never fires its callbacks
        // by itself, so the loop below does.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Background camera threads keep running while the main looper idles. The wait ends when
        // the private cameraState reaches 2, the state every test starts from.
        TestUtil.idleUntil(() -> ReflectionHelpers.<Integer>getField(activity, "cameraState") == 2);
        return activity;
    }

    @Test
    public void withoutACameraTheScreenFinishesWith10() {
        // Unlike the other tests, nothing is registered here, so the screen finishes during setup.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void theBackCameraIsChosenAndSwitchTurnsToTheFront() throws Exception {
        // Ids 0 and 1 are added as back and front. The test expects the back one to be picked
        // first, and the switch button to show because there are two.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        CameraActivity activity = open();
        assertEquals("0", ReflectionHelpers.getField(activity, "cameraId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());

        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // The switch reopens a camera, so the test waits for both the new id and the state to come
        // back to 2 rather than asserting right after the click.
        TestUtil.idleUntil(() -> "1".equals(ReflectionHelpers.getField(activity, "cameraId"))
                && ReflectionHelpers.<Integer>getField(activity, "cameraState") == 2);
    }

    @Test
    public void captureAfterTheCameraIsDisconnectedDoesNothing() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        CameraActivity activity = open();
        // another client takes the camera: Android tells the open device's callback
        CameraDevice.StateCallback callback = ReflectionHelpers.getField(activity, "cameraStateCallback");
        callback.onDisconnected(ReflectionHelpers.getField(activity, "cameraDevice"));

        activity.findViewById(R.id.btnCapture).performClick();
        // After a lost device, capture must leave the button enabled and the shoot panel visible,
        // so the user can still try again.
        assertTrue(activity.findViewById(R.id.btnCapture).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapShootPanel).getVisibility());
    }

    @Test
    public void captureThenSendReturnsTheSavedJpegAndRetakeShootsAgain() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        CameraActivity activity = open();
        // With a single camera the switch button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());

        activity.findViewById(R.id.btnCapture).performClick();
        // The shoot panel hides as soon as capture is pressed, before any image arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.tapShootPanel).getVisibility());
        // the camera delivers the still capture to the reader, which tells its listener
        ImageReader reader = ReflectionHelpers.getField(activity, "imageReader");
        // mListener is ImageReader's private listener field. Setting delivered first lets the
        // listener's acquireLatestImage find the JPEG.
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        JpegImageReader.delivered = jpeg(640, 480);
        // Posting on the activity's own reader handler runs the listener on the thread the
        // activity set up for it.
        ReflectionHelpers.<Handler>getField(activity, "imageReaderHandler").post(() -> listener.onImageAvailable(reader));
        // The preview panel appears only after the handler's work reaches the main looper, hence
        // the wait.
        TestUtil.idleUntil(() -> activity.findViewById(R.id.previewPanel).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoViewer).getVisibility());

        // Retake brings back the shoot panel and hides the preview.
        activity.findViewById(R.id.btnRetake).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapShootPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.previewPanel).getVisibility());

        // Send still returns the picture taken before the retake, so retake must leave the saved
        // file in place.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        assertTrue(path.endsWith(".jpg"));
        // Width 640 matches the delivered JPEG, showing the bytes were written as received.
        assertEquals(640, javax.imageio.ImageIO.read(new File(path)).getWidth());
    }
}
