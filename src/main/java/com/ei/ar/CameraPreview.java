package com.ei.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.utils.Log;

import java.util.List;

/**
 * Camera preview on the legacy {@link Camera} API, used below API 21. The screen is in landscape,
 * which is the natural orientation of the camera sensor, so the frames need no rotation.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends AbstractCameraPreview {

    /**
     * Null while no camera is open. Every method checks it.
     */
    private Camera camera;

    public CameraPreview(EIARFragment fragment) {
        super(fragment);
        // Needed before API 11 for the camera to draw into the surface.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() gives the first back camera, or null when the device has none.
            camera = Camera.open();
            if (camera == null) {
                Log.e("No back camera found");
                showCameraError();
                return;
            }
            // setPreviewDisplay may throw an IOException, which is handled like the other
            // failures.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(e);
            releaseCamera();
            showCameraError();
        }
    }

    /**
     * Restarts the preview with the supported size that best fits the new surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reached after a failed open too, when camera is null.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before its size is changed.
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            // Without a known size, the camera keeps its current parameters.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(e);
            releaseCamera();
            showCameraError();
        }
    }

    /**
     * Picks the size whose ratio is closest to the view's, the largest one among equals, without
     * exceeding the view. Returns null when no size is known.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes, int width, int height) {
        // A zero side would make the ratio divide by zero.
        if (sizes == null || sizes.isEmpty() || width == 0 || height == 0) {
            return null;
        }
        // Orientation-independent: 1080x1920 and 1920x1080 both give 1.777.
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > Math.max(width, height) || size.height > Math.min(width, height)) {
                continue;
            }
            double diff = Math.abs((double) size.width / size.height - targetRatio);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // Every size is bigger than the view: the first listed one is used.
        return best != null ? best : sizes.get(0);
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
