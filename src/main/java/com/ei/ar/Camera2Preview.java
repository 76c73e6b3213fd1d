package com.ei.ar;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.utils.Log;

import java.util.Collections;

/**
 * Camera preview on the camera2 API, used from API 21. Opens the first back camera and sends a
 * repeating preview request to the surface of this view. The camera callbacks run on the main
 * thread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Preview extends AbstractCameraPreview {

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Null until openCamera has picked a size. startPreviewIfReady waits for it.
     */
    private Size previewSize;

    /**
     * True between the open request and {@link #releaseCamera()}: a camera opened after the
     * release is closed at once.
     */
    private boolean cameraWanted = false;

    /**
     * True once a capture session was asked for the opened camera, so only one is created.
     */
    private boolean sessionRequested = false;

    public Camera2Preview(EIARFragment fragment) {
        super(fragment);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only opens the camera. The preview starts once the camera is open and the surface has
        // the preview size.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // setFixedSize leads to this call once the surface is resized, often the moment the sizes
        // match.
        startPreviewIfReady();
    }

    private void openCamera() {
        Context context = getContext();
        // Checked first so a missing permission shows the camera error instead of failing inside
        // openCamera.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Camera permission not granted");
            showCameraError();
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findBackCamera(manager);
            if (cameraId == null) {
                Log.e("No back camera found");
                showCameraError();
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Sizes for SurfaceHolder, since the output goes to this view's surface.
            previewSize = choosePreviewSize(map.getOutputSizes(SurfaceHolder.class));
            // Resizes the surface buffer to the chosen size. startPreviewIfReady waits for this
            // size.
            getHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());

            // Set before the open request so onOpened keeps the camera. releaseCamera clears it if
            // the surface goes first.
            cameraWanted = true;
            // A null handler makes the callbacks run on the looper of the calling thread.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(e);
            // Clears any state set before the failure, such as cameraWanted.
            releaseCamera();
            showCameraError();
        }
    }

    /**
     * Returns the id of the first camera facing back, or null.
     */
    private String findBackCamera(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // LENS_FACING may be absent. It is checked for null before unboxing.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    /**
     * Picks the output size whose ratio is closest to the landscape screen's, the largest one
     * among equals, without exceeding the screen. When every size is bigger, the smallest is used.
     */
    private Size choosePreviewSize(Size[] sizes) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The AR is in landscape: the longer side is the width.
        int viewWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int viewHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        // For example, a 1920x1080 screen gives 1.777.
        double targetRatio = (double) viewWidth / viewHeight;

        Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            // A size larger than the screen on either side is never used.
            if (size.getWidth() > viewWidth || size.getHeight() > viewHeight) {
                continue;
            }
            double diff = Math.abs((double) size.getWidth() / size.getHeight() - targetRatio);
            // Ratios within 0.01 count as equal, and the larger area wins among them. For a 1.777
            // target, 1920x1080 beats 1280x720, and both beat 1440x1080 (1.333).
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && area(size) > area(best))) {
                best = size;
                bestDiff = diff;
            }
        }
        // No size fits the screen: the smallest area is taken. An empty array returns null.
        if (best == null) {
            for (Size size : sizes) {
                if (best == null || area(size) < area(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static long area(Size size) {
        // long so width times height cannot overflow an int.
        return (long) size.getWidth() * size.getHeight();
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // releaseCamera ran before the open finished, so the camera is not kept.
            if (!cameraWanted) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            startPreviewIfReady();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The state is reset only for the current camera, so a callback from an older camera
            // leaves a newer one alone.
            camera.close();
            if (cameraDevice == camera) {
                cameraDevice = null;
                captureSession = null;
                // Cleared so a camera opened later can get a session.
                sessionRequested = false;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e("Camera error " + error);
            camera.close();
            if (cameraDevice == camera) {
                cameraDevice = null;
                captureSession = null;
                sessionRequested = false;
            }
            showCameraError();
        }
    };

    /**
     * Starts the preview once both the camera is open and the surface has the chosen preview size,
     * the size camera2 writes into; called from whichever of the two comes last.
     */
    private void startPreviewIfReady() {
        // The surface is invalid before surfaceCreated and after it is destroyed. A session
        // already requested is never asked for twice.
        if (cameraDevice == null || sessionRequested || previewSize == null || !getHolder().getSurface().isValid()) {
            return;
        }
        // Until setFixedSize takes effect, the frame has its old size. The next surfaceChanged
        // calls this again.
        if (getHolder().getSurfaceFrame().width() == previewSize.getWidth()
                && getHolder().getSurfaceFrame().height() == previewSize.getHeight()) {
            // Set before the asynchronous session creation, so another surfaceChanged meanwhile
            // starts no second session.
            sessionRequested = true;
            createPreviewSession();
        }
    }

    /**
     * Starts a capture session on the surface of this view with a repeating preview request.
     */
    private void createPreviewSession() {
        try {
            Surface surface = getHolder().getSurface();
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The session is closed so it does not hold the surface of a released camera.
                    if (cameraDevice == null) {
                        // released meanwhile
                        session.close();
                        return;
                    }
                    // Stored before the request, so releaseCamera closes it even when the request
                    // fails.
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, null);
                    } catch (CameraAccessException | RuntimeException e) {
                        Log.e(e);
                        showCameraError();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e("Camera preview session configuration failed");
                    // sessionRequested stays true, so no new session is tried for this camera.
                    showCameraError();
                }
            }, null);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(e);
            showCameraError();
        }
    }

    @Override
    public void releaseCamera() {
        // Cleared first so a camera whose open is still pending is closed in onOpened.
        cameraWanted = false;
        sessionRequested = false;
        if (captureSession != null) {
            // The session is closed before its device.
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
