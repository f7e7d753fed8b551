/*
 * Shows a camera source's frames in a SurfaceView it creates as its child. start() stores the
 * source and flags a pending request. startIfReady is reached from start(), the surface callback
 * and each layout pass, and starts the source on the surface holder once both the request and a
 * live surface exist. onLayout sizes every child to cover the view at the preview's aspect ratio,
 * centred.
 */
package com.example.bbc.customViews.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Layout view that shows the camera feed: it holds a SurfaceView and starts the camera source on
 * it as soon as both a start was asked for and the surface exists. The feed is scaled to cover the
 * whole view, keeping its aspect ratio, and centred.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Cleared only after a start succeeds, so repeated layout passes don't start the source twice.
     */
    private boolean startRequested = false;
    /**
     * Follows the surface callback; a holder has no drawing surface before surfaceCreated or after
     * surfaceDestroyed.
     */
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the current one and the field becomes null, so no start is
        // requested.
        if (cameraSource == null) stop();

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) cameraSource.stop();
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // A start that throws skips this line, leaving the request pending for the next
            // callback or layout pass.
            startRequested = false;
            // Layout again so onLayout can use the preview size the running source now reports.
            requestLayout();
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewWidth = right - left;
        int viewHeight = bottom - top;

        // Until the camera runs, the preview size is unknown: the surface just fills the view
        int previewWidth = viewWidth;
        int previewHeight = viewHeight;
        if (cameraSource != null && cameraSource.getPreviewWidth() > 0 && cameraSource.getPreviewHeight() > 0) {
            previewWidth = cameraSource.getPreviewWidth();
            previewHeight = cameraSource.getPreviewHeight();

            // The camera delivers landscape frames; in portrait they are shown turned
            if (isPortraitMode()) {
                int tmp = previewWidth;
                previewWidth = previewHeight;
                previewHeight = tmp;
            }
        }

        int childWidth = viewWidth;
        int childHeight = viewHeight;
        if (previewWidth > 0 && previewHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // Cover scaling: the larger ratio makes both sides reach the view's. E.g. view
            // 1080x2000 and preview 1280x720, swapped in portrait to 720x1280: max(1.5, 1.5625) =
            // 1.5625 gives 1125x2000, so childLeft = -45/2 = -22.
            float scale = Math.max((float) viewWidth / previewWidth, (float) viewHeight / previewHeight);
            childWidth = Math.round(previewWidth * scale);
            childHeight = Math.round(previewHeight * scale);
        }

        int childLeft = (viewWidth - childWidth) / 2;
        int childTop = (viewHeight - childHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }

        try {
            // Checked and runtime start errors are logged rather than thrown, since onLayout
            // cannot declare IOException.
            startIfReady();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
