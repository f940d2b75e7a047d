/*
 * Shows a full-screen Camera2 preview, takes one JPEG still into app-private storage, shows it for
 * retake or send, and returns its path to the caller. onCreate lists the usable cameras and picks
 * a default, then surfaceCreated starts the chain updatePreviewSize, initializeCamera, openCamera,
 * cameraStateCallback.onOpened and startCapture, which ends in a repeating preview request and the
 * PREVIEW state. takePicture sends a still request to the ImageReader; its listener saves the
 * file, resets the EXIF orientation and swaps the UI to the photo panel. Pinch gestures step a
 * crop-region zoom, and switchCamera tears everything down through reset before running the chain
 * again. cameraState, the session, the device and the two handler threads are shared across the
 * UI, camera and reader threads; onStop tears them down.
 */
package com.belrozo.videobox;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.belrozo.videobox.util.CameraSizeUtils;
import com.belrozo.videobox.util.ImageFileUtils;
import com.belrozo.videobox.view.AutoFitSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmKeyboardUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

/**
 * Acts as the click listener for every button itself; onClick tells the buttons apart by comparing
 * view identity.
 */
public class CameraActivity extends ZMActivity implements View.OnClickListener {
    private static final String TAG = "CameraActivity";
    private static final String EXTRA_IMAGE_PATH = "imagePath";
    private static final String EXTRA_NEED_CONFIRM = "argNeedConfirm";
    /**
     * Multiplies the integer part of the camera's max digital zoom to get the number of zoom
     * steps. For example, a max of 4.0 gives 16 steps.
     */
    private static final int SENSOR_INFO_ACTIVE_ARRAY_SIZE_DIVISOR = 4;
    /**
     * IDLE means no open session, INIT is set just before openCamera, PREVIEW is set once the
     * repeating preview request is running, and DISCONNECTED is set by onDisconnected so that a
     * later onError or onConfigureFailed leaves it in place.
     */
    private static final int CAMERA_STATE_IDLE = 0;
    private static final int CAMERA_STATE_INIT = 1;
    private static final int CAMERA_STATE_PREVIEW = 2;
    private static final int CAMERA_STATE_DISCONNECTED = 3;
    /**
     * Maps the display rotation to the JPEG_ORIENTATION degrees that takePicture sends; it is
     * filled by the static block below.
     */
    private static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();
    private View btnCapture;
    private View btnRetake;
    private View btnClose;
    private View btnSwitchCamera;
    private View overlay;
    private View tapShootPanel;
    private View previewPanel;
    private AutoFitSurfaceView surfaceView;
    private ImageButton btnSend;
    private TextView sendButtonText;
    private ImageView photoViewer;
    /**
     * Created during activity construction, so it posts to the main thread; every UI update from
     * the camera threads goes through it or through runOnUiThread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Groups every backward-compatible camera by its LENS_FACING value. getAvailableCameras fills
     * it from hasCameras during onCreate.
     */
    private SparseArray<List<CameraInfo>> cameraInfosByFacing = new SparseArray<>();
    /**
     * Holds at most two entries: the first front camera, the first back camera, and an external
     * camera only when fewer than two built-in ones were found.
     */
    private List<CameraInfo> cameraInfos;
    private String cameraId;
    /**
     * Starts as back. Only switchCamera changes it, and takePicture reads it to choose the JPEG
     * rotation.
     */
    private int cameraFacing = CameraInfo.FACING_BACK;
    private CameraDevice cameraDevice;
    /**
     * The camera thread: device callbacks, session callbacks and repeating requests are delivered
     * on its handler. openCamera creates it and stopCapture quits it.
     */
    @Nullable private HandlerThread backgroundThread;
    @Nullable private Handler backgroundHandler;
    /**
     * A fresh reader thread is started for each capture in takePicture. The ImageReader listener
     * runs on it.
     */
    @Nullable private HandlerThread imageReaderThread;
    @Nullable private Handler imageReaderHandler;
    private int imageFormat = ImageFormat.JPEG;

    static {
        // Each display rotation maps to fixed degrees. For example, ROTATION_0 gives 90 and
        // ROTATION_180 gives 270.
        ORIENTATION_MAP.append(Surface.ROTATION_0, 90);
        ORIENTATION_MAP.append(Surface.ROTATION_90, 0);
        ORIENTATION_MAP.append(Surface.ROTATION_180, 270);
        ORIENTATION_MAP.append(Surface.ROTATION_270, 180);
    }

    /**
     * Created in initializeCamera at the largest JPEG size with room for three images, and closed
     * in stopCapture. Its surface is the second output of every session.
     */
    @Nullable
    private ImageReader imageReader;
    /**
     * Created in startCapture for the preview surface only. zoom rewrites its crop region, and
     * takePicture copies that region into the still request.
     */
    @Nullable
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Stays null until onConfigured runs, so zoom and takePicture do nothing before the preview is
     * live.
     */
    @Nullable
    private CameraCaptureSession captureSession;
    /**
     * The current zoom step, from 1 up to the step count computed in zoom. It goes back to 1 when
     * the camera is switched or the user retakes.
     */
    private int zoomLevel = 1;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Serialises state writes and the acquire, save and close of each captured image.
     */
    private final Object stateLock = new Object();
    private int cameraState = CAMERA_STATE_IDLE;
    private String savedImagePath;
    /**
     * onClick posts this with a 300 ms delay. It does nothing once the activity is destroyed;
     * otherwise it queues switchCamera as a separate main-thread message.
     */
    private final Runnable switchCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchCamera();
                }
            });
        }
    };

    /**
     * Sizes the view to the camera's preview aspect ratio, then queues initializeCamera. If no
     * preview size is found, the camera is not opened. It is called from surfaceCreated and after
     * a camera switch.
     */
    void updatePreviewSize() {
        if (surfaceView == null) {
            return;
        }
        if (ZmStringUtils.isEmptyOrNull(cameraId)) {
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // The size depends on both the display the view sits on and the stream sizes of the
            // selected camera. Either one missing leaves the view unchanged.
            Size size = CameraSizeUtils.getPreviewOutputSize(surfaceView.getDisplay(), characteristics, SurfaceHolder.class);
            if (size != null) {
                surfaceView.setAspectRatio(size.getWidth(), size.getHeight());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // initializeCamera refuses to run in INIT or PREVIEW, so an extra call
                        // here while a camera is already opening is harmless.
                        initializeCamera();
                    }
                });
            }
        } catch (CameraAccessException e) {
            ZMLog.e(TAG, "surfaceCreated CameraAccessException " + e);
        }
    }

    /**
     * Disables the switch button until onOpened of the newly opened camera posts it back to
     * enabled. This stops a second switch from starting while the device is still opening.
     */
    public void switchCamera() {
        if (btnSwitchCamera != null) {
            btnSwitchCamera.setEnabled(false);
        }
        // Switching needs two cameras. onCreate hides the button when the list has fewer than two,
        // unless the list is null.
        if (cameraInfos == null || cameraInfos.size() < 2) {
            return;
        }
        String preCameraId = cameraId;
        // Takes the first camera whose id differs from the current one. Because the list holds at
        // most two entries, this is the other camera: from back to front and back again.
        for (CameraInfo cameraInfo : cameraInfos) {
            if (!ZmStringUtils.isSameString(preCameraId, cameraInfo.getCameraId())) {
                cameraId = cameraInfo.getCameraId();
                cameraFacing = cameraInfo.getFacing();
                break;
            }
        }
        // Resets only on a real change. The old session and device are closed through reset, which
        // also sets IDLE so that initializeCamera, reached through updatePreviewSize, is allowed
        // to open the new id.
        if (!ZmStringUtils.isSameString(preCameraId, cameraId)) {
            zoomLevel = 1;
            reset();
            updatePreviewSize();
        }
    }

    /**
     * Fills cameraInfos as a side effect. It returns false when there is no camera service, when
     * no camera passed the filter, or when listing the camera ids throws.
     */
    private boolean hasCameras() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }
        try {
            cameraInfos = getAvailableCameras(cameraManager);
            if (ZmCollectionsUtils.isListEmpty(cameraInfos)) {
                return false;
            }
            return true;
        } catch (CameraAccessException e) {
            ZMLog.e(TAG, "checkCameraV2 CameraAccessException ", e);
            return false;
        }
    }

    /**
     * Prefers back, then front, then external, which is checked only on API 23 and up. Since
     * getAvailableCameras only adds these three facings, a non-empty list always yields a
     * cameraId. cameraFacing is not touched here.
     */
    private void selectDefaultCamera() {
        if (ZmCollectionsUtils.isCollectionEmpty(cameraInfos)) {
            return;
        }
        CameraInfo backCamera = null;
        CameraInfo frontCamera = null;
        CameraInfo externalCamera = null;
        for (CameraInfo cameraInfo : cameraInfos) {
            if (backCamera == null && cameraInfo.isBack()) {
                backCamera = cameraInfo;
            }
            if (frontCamera == null && cameraInfo.isFront()) {
                frontCamera = cameraInfo;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && externalCamera == null && cameraInfo.isExternal()) {
                externalCamera = cameraInfo;
            }
        }
        if (backCamera != null) {
            cameraId = backCamera.getCameraId();
        } else if (frontCamera != null) {
            cameraId = frontCamera.getCameraId();
        } else if (externalCamera != null) {
            cameraId = externalCamera.getCameraId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so that the layout is measured without
        // the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        // Each onScale call moves zoom by exactly one step, whatever the size of the gesture.
        // Returning false means the detector never treats the event as handled, so the scale
        // factor keeps building up from the start of the gesture. After a spread passes 1.0, every
        // further move zooms in again.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1) {
                    zoom(true);
                } else {
                    zoom(false);
                }
                return false;
            }
        });
        // Without a usable camera the activity ends at once with result code 10, before any view
        // is bound. savedImagePath is still null at this point.
        if (!hasCameras()) {
            finishWithResult(10);
            return;
        }
        selectDefaultCamera();
        // The confirm flag only changes the send button's icon and label. Pressing the button
        // returns RESULT_OK either way.
        boolean needConfirm = getIntent().getBooleanExtra(EXTRA_NEED_CONFIRM, false);
        photoViewer = findViewById(R.id.photoViewer);
        btnClose = findViewById(R.id.btnClose);
        btnCapture = findViewById(R.id.btnCapture);
        btnRetake = findViewById(R.id.btnRetake);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        overlay = findViewById(R.id.overlay);
        tapShootPanel = findViewById(R.id.tapShootPanel);
        previewPanel = findViewById(R.id.previewPanel);
        surfaceView = findViewById(R.id.surfaceView);
        btnSend = findViewById(R.id.btnSend);
        sendButtonText = findViewById(R.id.sendButtonText);
        if (btnSend != null) {
            btnSend.setBackgroundResource(needConfirm ? R.drawable.tap_to_shoot_select : R.drawable.tap_to_shoot_send);
        }
        if (sendButtonText != null) {
            sendButtonText.setText(needConfirm ? R.string.zm_lbl_confirm : R.string.zm_mm_tap_to_shoot_send_144953);
        }
        if (btnCapture != null) {
            btnCapture.setOnClickListener(this);
        }
        if (btnSwitchCamera != null) {
            // Hidden only when the list is known to hold fewer than two cameras.
            btnSwitchCamera.setVisibility(cameraInfos == null || cameraInfos.size() >= 2 ? View.VISIBLE : View.GONE);
            btnSwitchCamera.setOnClickListener(this);
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }
        if (btnRetake != null) {
            btnRetake.setOnClickListener(this);
        }
        if (btnSend != null) {
            btnSend.setOnClickListener(this);
        }
        if (surfaceView != null) {
            // Opening waits for the surface because startCapture needs the holder's surface as a
            // session output. The changed and destroyed callbacks are left empty.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    updatePreviewSize();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // reset closes the session, reader, device and both threads, and sets IDLE, so no camera
        // stays held while the activity is not visible.
        reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every callback here runs on backgroundHandler, as passed to openCamera, not on the main
     * thread.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice device) {
            cameraDevice = device;
            if (isDestroyed()) {
                stopCapture();
                return;
            }
            // startCapture returns -1 only when the session request itself throws. An asynchronous
            // configure failure is handled in onConfigureFailed instead.
            if (startCapture() < 0) {
                stopCapture();
                if (cameraState != CAMERA_STATE_DISCONNECTED) {
                    setCameraState(CAMERA_STATE_IDLE);
                }
                ZMLog.e(TAG, "Camera startCapture failed!");
            }
            // This runs after every open, even a failed start, so the switch button is re-enabled
            // once the device answers.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    btnSwitchCamera.setEnabled(true);
                }
            });
        }

        @Override
        public void onClosed(CameraDevice camera) {
            super.onClosed(camera);
            // After a close, IDLE is restored 200 ms later on the main thread, which re-enables
            // capture clicks and a later initializeCamera.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setCameraState(CAMERA_STATE_IDLE);
                }
            }, 200);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            // A disconnect while IDLE is ignored. Otherwise the device is closed, its session is
            // dropped with it, and the state becomes DISCONNECTED, which makes a following onError
            // return early.
            if (cameraState == CAMERA_STATE_IDLE) {
                return;
            }
            ZMLog.w(TAG, "Camera device disconneted");
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            captureSession = null;
            setCameraState(CAMERA_STATE_DISCONNECTED);
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            if (cameraState == CAMERA_STATE_DISCONNECTED) {
                return;
            }
            ZMLog.w(TAG, "Camera device error %d", error);
            if (cameraDevice != null) {
                try {
                    cameraDevice.close();
                } catch (IllegalStateException e) {
                    ZMLog.e(TAG, "close camera exception %s", ZmStringUtils.safeString(e.getMessage()));
                } finally {
                    cameraDevice = null;
                }
            }
            captureSession = null;
            setCameraState(CAMERA_STATE_IDLE);
        }
    };

    /**
     * Keeps only cameras that report the BACKWARD_COMPATIBLE capability, groups them by facing,
     * and returns the first front camera, then the first back camera, then, on API 23 and up when
     * fewer than two were found, the first external one. For example, two back cameras and one
     * front camera give [front, first back]. An exception from getCameraIdList reaches hasCameras.
     */
    private List<CameraInfo> getAvailableCameras(@NonNull CameraManager cameraManager) throws CameraAccessException {
        List<CameraInfo> availableCameras = new ArrayList<>();
        List<String> supportedCameraIds = ZmCollectionsUtils.filter(
                Arrays.asList(cameraManager.getCameraIdList()),
                new ZmCollectionsUtils.Filter<String>() {
                    @Override
                    public boolean apply(String item) {
                        CameraCharacteristics cameraCharacteristics = null;
                        try {
                            cameraCharacteristics = cameraManager.getCameraCharacteristics(item);
                        } catch (CameraAccessException e) {
                            ZMLog.e(TAG, "CameraAccessException " + e);
                        }
                        // A camera whose characteristics cannot be read is dropped from the list
                        // rather than failing the whole listing.
                        if (cameraCharacteristics == null) {
                            return false;
                        }
                        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                        boolean backwardsCompatible = false;
                        if (capabilities != null) {
                            for (int capability : capabilities) {
                                if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                                    backwardsCompatible = true;
                                    break;
                                }
                            }
                        }
                        return backwardsCompatible;
                    }
                });

        for (String cameraId : supportedCameraIds) {
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that report no facing are skipped. Sensor orientation defaults to 0 when
                // it is missing.
                if (facing != null) {
                    Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    CameraInfo cameraInfo = new CameraInfo(cameraId, facing, sensorOrientation == null ? 0 : sensorOrientation);
                    List<CameraInfo> cameraInfos = cameraInfosByFacing.get(facing);
                    if (cameraInfos == null) {
                        cameraInfos = new ArrayList<>();
                        cameraInfosByFacing.put(facing, cameraInfos);
                    }
                    cameraInfos.add(cameraInfo);
                }
            } catch (CameraAccessException e) {
                ZMLog.e(TAG, "CameraAccessException " + e);
            }
        }
        List<CameraInfo> frontCameras = cameraInfosByFacing.get(CameraInfo.FACING_FRONT);
        if (frontCameras != null && frontCameras.size() > 0) {
            availableCameras.add(frontCameras.get(0));
        }
        List<CameraInfo> backCameras = cameraInfosByFacing.get(CameraInfo.FACING_BACK);
        if (backCameras != null && backCameras.size() > 0) {
            availableCameras.add(backCameras.get(0));
        }
        // only add external camera when built-in cameras is less than 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && availableCameras.size() < 2) {
            List<CameraInfo> externalCameras = cameraInfosByFacing.get(CameraInfo.FACING_EXTERNAL);
            if (externalCameras != null && externalCameras.size() > 0) {
                availableCameras.add(externalCameras.get(0));
            }
        }
        return availableCameras;
    }

    @Override
    public void onClick(View v) {
        if (v == btnCapture) {
            // Capture is refused only during INIT. takePicture also needs a session and a reader,
            // so in IDLE or DISCONNECTED it usually returns false and nothing changes.
            if (cameraState == CAMERA_STATE_PREVIEW
                    || cameraState == CAMERA_STATE_DISCONNECTED
                    || cameraState == CAMERA_STATE_IDLE) {
                // The shoot panel stays hidden and the capture button disabled until the reader
                // listener posts a result or a failure back.
                if (takePicture()) {
                    if (btnCapture != null) {
                        btnCapture.setEnabled(false);
                    }
                    if (tapShootPanel != null) {
                        tapShootPanel.setVisibility(View.GONE);
                    }
                }
            }
        } else if (v == btnClose) {
            // Close tears down the camera and finishes without calling setResult.
            stopCapture();
            finish();
        } else if (v == btnSwitchCamera) {
            // Removing the pending runnable first makes taps within 300 ms collapse into a single
            // switch.
            uiHandler.removeCallbacks(switchCameraRunnable);
            uiHandler.postDelayed(switchCameraRunnable, 300);
        } else if (v == btnRetake) {
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            if (tapShootPanel != null) {
                tapShootPanel.setVisibility(View.VISIBLE);
            }
            if (previewPanel != null) {
                previewPanel.setVisibility(View.GONE);
            }
            if (photoViewer != null) {
                photoViewer.setVisibility(View.GONE);
            }
            if (btnCapture != null) {
                btnCapture.setEnabled(true);
            }
            // Only the step counter is reset here.
            zoomLevel = 1;
        } else if (v == btnSend) {
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * savedImagePath is sent under "imagePath". It is null if no image was ever saved.
     */
    private void finishWithResult(int resultCode) {
        ZmKeyboardUtils.closeSoftKeyboardInActivity(CameraActivity.this);
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE_PATH, savedImagePath);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Every touch that reaches the activity goes to the pinch detector, which is null only before
     * onCreate creates it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleGestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return scaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Each step moves the crop rectangle inward by a hundredth of the croppable size. All the
     * checks above must pass because the new crop is sent straight into the live session.
     */
    public void zoom(boolean toZoomIn) {
        if (cameraDevice == null || ZmStringUtils.isEmptyOrNull(cameraId)
                || previewRequestBuilder == null || captureSession == null) {
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Float maxZoomLevel = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxZoomLevel == null) {
                return;
            }
            // intValue truncates, so a max of 1.5 gives 4 steps and a max of 4.0 gives 16. A max
            // digital zoom is at least 1, so the divisor below is never zero.
            int maxZoomLevelResolution = maxZoomLevel.intValue() * SENSOR_INFO_ACTIVE_ARRAY_SIZE_DIVISOR;
            int preZoomLevel = zoomLevel;
            if (toZoomIn) {
                if (zoomLevel < maxZoomLevelResolution) {
                    ++zoomLevel;
                }
            } else {
                if (zoomLevel > 1) {
                    --zoomLevel;
                }
            }
            // At either limit the step does not change, and no request is sent.
            if (preZoomLevel == zoomLevel) {
                return;
            }
            Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (activeRect == null) {
                return;
            }
            // Worked example: for a 4000x3000 array with 16 steps, croppedWidth is 4000 - 250 =
            // 3750 and croppedHeight is 3000 - 187 = 2813. At step 2, cropWidth = 3750 * 2 / 100 =
            // 75 and cropHeight = 2813 * 2 / 100 = 56.
            int croppedWidth = activeRect.width() - activeRect.width() / maxZoomLevelResolution;
            int croppedHeight = activeRect.height() - activeRect.height() / maxZoomLevelResolution;
            int zoomLevelResolution = 100;
            int cropWidth = croppedWidth * zoomLevel / zoomLevelResolution;
            int cropHeight = croppedHeight * zoomLevel / zoomLevelResolution;
            // Clears the low two bits so each inset is a multiple of 4. In the example, 75 becomes
            // 72 and 56 stays 56, giving Rect(72, 56, 3928, 2944).
            cropWidth -= cropWidth & 3;
            cropHeight -= cropHeight & 3;
            Rect zoomRect = new Rect(cropWidth, cropHeight, activeRect.width() - cropWidth, activeRect.height() - cropHeight);
            previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            // Replaces the running preview request with one that carries the new crop. takePicture
            // later copies the same region into the still request.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            ZMLog.e(TAG, "zoom, CameraAccessException", e);
        }
    }

    /**
     * Returns true once the still request is submitted; the image arrives later through the reader
     * listener. It returns false when there is no session or reader, or when building or sending
     * the request throws.
     */
    private boolean takePicture() {
        if (captureSession == null || imageReader == null) {
            return false;
        }
        try {
            // A new reader thread is started for each capture, and the previous one is quit.
            // getLooper waits until the thread is running.
            if (imageReaderThread != null) {
                // getLooper on the new thread below blocks until that thread is running, so the
                // handler is always bound to a live looper.
                imageReaderThread.quitSafely();
            }
            imageReaderThread = new HandlerThread("ImageReaderThread");
            try {
                imageReaderThread.start();
            } catch (IllegalThreadStateException ex) {
                ZMLog.e(TAG, "startImageReaderThread error: %s", ex.toString());
            }
            imageReaderHandler = new Handler(imageReaderThread.getLooper());
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(@Nullable ImageReader reader) {
                    File imageFile = null;
                    Image image = null;
                    // Both the acquire and the save hold stateLock. acquireLatestImage drops older
                    // queued images, so only the newest frame is saved.
                    synchronized (stateLock) {
                        if (reader != null) {
                            image = reader.acquireLatestImage();
                        }
                    }
                    ZMLog.i(TAG, "Image available in queue");
                    if (image != null) {
                        synchronized (stateLock) {
                            imageFile = saveImage(image);
                            image.close();
                        }
                    }
                    // The file is kept only if ImageFileUtils accepts it as an image. Anything
                    // else falls through to the re-enable path at the end.
                    if (imageFile != null && ImageFileUtils.isValidImageFile(imageFile.getAbsolutePath())) {
                        ZMLog.i(TAG, "Image saved: " + imageFile.getAbsolutePath());
                        final String path = imageFile.getAbsolutePath();
                        // The EXIF orientation is set to normal after the write. An IOException
                        // while doing so is ignored, and the file is still shown.
                        if (path.contains("jpg")) {
                            try {
                                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                                exif.saveAttributes();
                            } catch (IOException e) {
                            }
                        }
                        if (ImageFileUtils.isValidImageFile(path)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ZmStringUtils.isEmptyOrNull(path)) {
                                        if (tapShootPanel != null) {
                                            tapShootPanel.setVisibility(View.VISIBLE);
                                        }
                                        if (btnCapture != null) {
                                            btnCapture.setEnabled(true);
                                        }
                                        return;
                                    }
                                    // Glide loads the saved file into the viewer, then the shoot
                                    // panel is swapped for the preview panel with an opaque black
                                    // overlay.
                                    if (photoViewer != null) {
                                        Glide.with(CameraActivity.this).load(path).into(photoViewer);
                                    }
                                    if (tapShootPanel != null) {
                                        tapShootPanel.setVisibility(View.GONE);
                                    }
                                    if (previewPanel != null) {
                                        previewPanel.setVisibility(View.VISIBLE);
                                    }
                                    if (photoViewer != null) {
                                        photoViewer.setVisibility(View.VISIBLE);
                                    }
                                    if (overlay != null) {
                                        overlay.setVisibility(View.VISIBLE);
                                        overlay.setBackground(new ColorDrawable(getResources().getColor(R.color.zm_black)));
                                    }
                                    if (btnCapture != null) {
                                        btnCapture.setEnabled(true);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // No usable image: let the user shoot again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tapShootPanel != null) {
                                tapShootPanel.setVisibility(View.VISIBLE);
                            }
                            if (btnCapture != null) {
                                btnCapture.setEnabled(true);
                            }
                        }
                    });
                }
            }, imageReaderHandler);
            // The still request targets only the reader's surface. That surface was added to the
            // session in startCapture, so no new session is needed.
            CaptureRequest.Builder builder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // For the front camera the display rotation is ignored and ROTATION_180 is used, which
            // the map turns into 270 degrees. For a back camera at ROTATION_0 it is 90 degrees.
            if (cameraFacing == CameraInfo.FACING_FRONT) {
                rotation = Surface.ROTATION_180;
            }

            Rect previewCropRegion = null;
            if (previewRequestBuilder != null) {
                previewCropRegion = previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            }
            if (previewCropRegion != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, previewCropRegion);
            }
            builder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATION_MAP.get(rotation));
            // Both overrides only call super. The image itself is delivered through the reader
            // listener, not through this callback.
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                             @NonNull CaptureRequest request,
                                             long timestamp,
                                             long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                }
            };
            captureSession.capture(builder.build(), captureCallback, backgroundHandler);
            return true;
        } catch (CameraAccessException e) {
            ZMLog.w(TAG, "takePicture CameraAccessException!", e);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For JPEG the first plane holds the whole encoded file, so its bytes are written out
     * unchanged. savedImagePath is set before the write, so it holds the new name even when the
     * write fails and null is returned.
     */
    @Nullable
    private File saveImage(@NonNull Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        try {
            // The name carries the time to the millisecond. The stream opens in append mode, so
            // two saves in the same millisecond would go into one file.
            String fileName = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + ".jpg";
            File file = new File(getFilesDir(), fileName);
            savedImagePath = file.getAbsolutePath();
            try (FileOutputStream output = new FileOutputStream(file, true)) {
                output.getChannel().write(buffer);
            }
            return file;
        } catch (Exception e) {
            ZMLog.e(TAG, "Unable to write JPEG image to file");
            return null;
        }
    }

    private void setCameraState(int state) {
        synchronized (stateLock) {
            cameraState = state;
        }
    }

    /**
     * Teardown order: the reader listener is detached first so that no image callback runs during
     * teardown, then captures are aborted, then the reader, the device and both threads are
     * closed. An exception at any step skips the steps after it and returns -1.
     */
    private int stopCapture() {
        try {
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
            }
            ZMLog.i(TAG, "doStopCapture abortCaptures");
            if (captureSession != null) {
                captureSession.abortCaptures();
                captureSession = null;
            }
            ZMLog.i(TAG, "doStopCapture abortCaptures end");
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReaderThread != null) {
                imageReaderThread.quit();
                imageReaderThread = null;
                imageReaderHandler = null;
            }
            if (backgroundThread != null) {
                backgroundThread.quit();
                backgroundThread = null;
                backgroundHandler = null;
            }
        } catch (IllegalArgumentException | CameraAccessException | IllegalStateException e) {
            ZMLog.e(TAG, "doStopCapture error: %s", e.toString());
            return -1;
        }
        ZMLog.i(TAG, "doStopCapture end");
        return 0;
    }

    /**
     * Returns 0 without creating a session when the reader, device or view is missing, so 0 does
     * not mean a preview is running. Only the synchronous call is covered here; the session result
     * arrives on backgroundHandler.
     */
    private int startCapture() {
        try {
            if (imageReader == null || cameraDevice == null || surfaceView == null) {
                return 0;
            }
            // The session holds both the preview and reader surfaces, while the preview request
            // targets only the screen surface.
            List<Surface> targets = Arrays.asList(surfaceView.getHolder().getSurface(), imageReader.getSurface());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surfaceView.getHolder().getSurface());
            cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    try {
                        captureSession = cameraCaptureSession;
                        // State becomes PREVIEW only after the repeating request is accepted. A
                        // rejected request sends the state back to IDLE.
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                        setCameraState(CAMERA_STATE_PREVIEW);
                    } catch (CameraAccessException e) {
                        setCameraState(CAMERA_STATE_IDLE);
                        ZMLog.e(TAG, "CameraAccessException " + e);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // A configure failure after a disconnect keeps DISCONNECTED.
                    if (cameraState != CAMERA_STATE_DISCONNECTED) {
                        setCameraState(CAMERA_STATE_IDLE);
                    }
                    ZMLog.e(TAG, "Camera captureSession configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            ZMLog.e(TAG, "doStartCapture error: %s", e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Refuses while opening or previewing, so repeated surface callbacks or switch taps cannot
     * open a second device. If reading the stream map fails, the camera is still opened, and
     * startCapture then finds no reader.
     */
    public boolean initializeCamera() {
        if (cameraState == CAMERA_STATE_INIT || cameraState == CAMERA_STATE_PREVIEW) {
            return false;
        }

        if (!ZmStringUtils.isEmptyOrNull(cameraId)) {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            if (cameraManager != null) {
                try {
                    StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null && map.getOutputSizes(imageFormat) != null) {
                        // Picks the output size with the largest pixel area. For example,
                        // 4032x3024 (12,192,768 pixels) beats 3840x2160 (8,294,400 pixels).
                        Size imageSize = Collections.max(Arrays.asList(map.getOutputSizes(imageFormat)), new Comparator<Size>() {
                            @Override
                            public int compare(Size sz1, Size sz2) {
                                // We cast here to ensure the multiplications won't overflow
                                return Long.signum((long) sz1.getWidth() * sz1.getHeight() - (long) sz2.getWidth() * sz2.getHeight());
                            }
                        });
                        if (imageSize != null) {
                            imageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(), imageFormat, 3);
                        }
                    }
                } catch (CameraAccessException e) {
                    ZMLog.e(TAG, "initializeCamera CameraAccessException ", e);
                }
            }
        }

        // INIT is set before the open request so that initializeCamera and onClick reject
        // overlapping calls while the device is opening.
        setCameraState(CAMERA_STATE_INIT);
        return openCamera();
    }

    private boolean reset() {
        stopCapture();
        // Writes the state directly rather than through setCameraState, after stopCapture has
        // already closed the session and device.
        cameraState = CAMERA_STATE_IDLE;
        return true;
    }

    /**
     * Returns true once the open request is accepted; the result arrives in cameraStateCallback on
     * a newly created background thread. On a thrown error the state goes back to IDLE.
     */
    private boolean openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (cameraManager == null || ZmStringUtils.isEmptyOrNull(cameraId)) {
            return false;
        }
        backgroundThread = new HandlerThread("CameraBackground");
        try {
            backgroundThread.start();
        } catch (IllegalThreadStateException ex) {
            ZMLog.e(TAG, "startBackgroundThread error: %s", ex.toString());
        }
        // getLooper blocks until the new thread's looper exists, so camera callbacks have a live
        // thread to arrive on.
        backgroundHandler = new Handler(backgroundThread.getLooper());
        try {
            cameraManager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
            return true;
        } catch (CameraAccessException | SecurityException e) {
            ZMLog.e(TAG, "open camera error: %s", e.toString());
            setCameraState(CAMERA_STATE_IDLE);
        } catch (IllegalArgumentException e) {
            ZMLog.e(TAG, "open camera error: %s", e.toString());
            setCameraState(CAMERA_STATE_IDLE);
        }
        return false;
    }

    /**
     * Holds one camera's id, facing and sensor orientation, plus a display name that only toString
     * reads.
     */
    private static final class CameraInfo {

        public static int UNSET_FACING = -1;
        /**
         * These are CameraCharacteristics.LENS_FACING_FRONT, BACK and EXTERNAL, so
         * LENS_FACING results can be stored and compared directly.
         */
        public static int FACING_FRONT = CameraCharacteristics.LENS_FACING_FRONT;
        public static int FACING_BACK = CameraCharacteristics.LENS_FACING_BACK;
        public static int FACING_EXTERNAL = CameraCharacteristics.LENS_FACING_EXTERNAL;
        private final String cameraId;
        private int facing;
        private String cameraName;
        private int sensorOrientation;

        /**
         * The name is chosen from the facing. The external name is set only on API 23 and up, and
         * any other facing keeps an empty name.
         */
        public CameraInfo(String cameraId, int facing, int sensorOrientation) {
            this.cameraId = cameraId;
            this.facing = facing;
            this.sensorOrientation = sensorOrientation;
            cameraName = "";
            if (facing == FACING_FRONT) {
                cameraName = "Built-in Camera Front";
            } else if (facing == FACING_BACK) {
                cameraName = "Built-in Camera Back";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && facing == FACING_EXTERNAL) {
                cameraName = "External Camera";
            }
        }

        public int getFacing() {
            return facing;
        }

        public boolean isFront() {
            return facing == FACING_FRONT;
        }

        public boolean isBack() {
            return facing == FACING_BACK;
        }

        public boolean isExternal() {
            return facing == FACING_EXTERNAL;
        }

        public String getCameraId() {
            return cameraId;
        }

        /**
         * Prints facing, id and name for log output.
         */
        @Override
        public String toString() {
            return "ZMCameraCharacteristic{" +
                    "mFacing=" + facing +
                    ", mCameraId=" + cameraId +
                    ", mCameraName=" + cameraName +
                    "}";
        }
    }
}
