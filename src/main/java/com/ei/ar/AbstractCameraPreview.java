package com.ei.ar;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ei.controls.fragments.templates.EIARFragment;

/**
 * Full-screen surface showing the back camera feed under the POI overlay. Subclasses open the
 * camera when the surface is created and close it in {@link #releaseCamera()}.
 */
public abstract class AbstractCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    protected final EIARFragment fragment;

    /**
     * Creates the preview in the fragment's activity and registers it for its surface events.
     *
     * @param fragment the AR fragment showing the preview
     */
    protected AbstractCameraPreview(EIARFragment fragment) {
        // The view's context is the fragment's activity at construction time.
        super(fragment.getEIActivity());
        this.fragment = fragment;
        // Makes the subclass's surfaceCreated, surfaceChanged and this surfaceDestroyed run on the
        // surface events.
        getHolder().addCallback(this);
    }

    /**
     * Stops the preview and frees the camera. Safe to call more than once.
     */
    public abstract void releaseCamera();

    /**
     * Tells the user the camera cannot be used.
     */
    protected void showCameraError() {
        // The fragment may be detached when a camera callback fails late. No toast is shown then.
        if (fragment.getEIActivity() != null) {
            Toast.makeText(fragment.getEIActivity(), fragment.getCameraErrorString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed whenever the surface goes away. Subclasses open it again in
        // surfaceCreated.
        releaseCamera();
    }
}
