/*
 * Owns at most one android.hardware.Camera at a time. start opens and configures it (preview size,
 * frame rate, NV21 format, focus, rotation), attaches the surface and starts a FrameProcessor
 * thread; stop ends that thread and frees the camera. Preview frames arrive in a small pool of
 * reused byte buffers: the camera callback passes each one to the processor, which wraps it in a
 * vision Frame with the stored size and rotation, feeds the detector and hands the buffer back.
 * cameraLock serializes start, stop, release and flash access, while the processor's own lock
 * guards the single waiting frame.
 */
package com.example.bbc.customViews.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera (android.hardware.Camera) on a preview surface and hands its preview
 * frames to the detector on a separate thread. Frames that arrive while the detector is busy
 * replace the waiting one, so the detector always gets the latest frame.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private static final String TAG = "CameraSource";

    /**
     * Same values as CameraInfo, for passing to Builder.setFacing.
     */
    public static final int CAMERA_FACING_BACK = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;

    // Number of preview buffers handed to the camera
    private static final int PREVIEW_BUFFER_COUNT = 3;

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * null leaves the camera's own focus mode in place.
     */
    private String focusMode = null;

    /**
     * Guards camera and the processing thread across start, stop, release and the flash calls.
     */
    private final Object cameraLock = new Object();
    private android.hardware.Camera camera;
    /**
     * Set from the camera's actual parameters in createCamera; 0 until the first start, and kept
     * after stop.
     */
    private int previewWidth;
    private int previewHeight;
    // Rotation of the frames for the detector (Frame.ROTATION_0 .. ROTATION_270)
    private int frameRotation;

    private Thread processingThread;
    private FrameProcessor frameProcessor;

    /**
     * Writes straight into the CameraSource it wraps, and build returns that same instance.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, BarcodeDetector detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera and starts the preview on the given surface; does nothing when it already
     * runs. Throws IOException when the camera can't be opened or shown.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // A second start while running keeps the open camera and ignores the new surface.
            if (camera != null) return this;

            camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                // The camera is freed on failure so a later start can open it again.
                camera.release();
                camera = null;
                throw e instanceof IOException ? (IOException) e : new IOException("Could not start the camera preview", e);
            }

            // A new processor and thread are made on each start because stop ends and drops the
            // previous ones.
            frameProcessor = new FrameProcessor();
            processingThread = new Thread(frameProcessor, TAG);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and frees the camera; start can open it again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Wakes the processor's wait so run returns and join below can finish.
            if (frameProcessor != null) frameProcessor.setActive(false);

            if (processingThread != null) {
                try {
                    // Joining while holding cameraLock cannot deadlock: the processing thread
                    // never takes cameraLock, it only reads the camera field.
                    processingThread.join();
                } catch (InterruptedException e) {
                    // An interrupted join is only logged; the camera is still released below.
                    Log.d(TAG, "Frame processing thread interrupted on stop.");
                }
                processingThread = null;
                frameProcessor = null;
            }

            if (camera != null) {
                camera.stopPreview();
                // Detaching the callback first means no frame reaches a processor after the camera
                // goes away.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector; the source can't be used afterwards.
     */
    public void release() {
        synchronized (cameraLock) {
            // synchronized is reentrant, so calling stop while holding cameraLock is allowed.
            stop();
            detector.release();
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * The camera's current flash mode ("off", "torch", ...); null while the camera is not open or
     * has no flash.
     */
    public String getFlashMode() {
        synchronized (cameraLock) {
            if (camera == null) return null;
            return camera.getParameters().getFlashMode();
        }
    }

    /**
     * Sets the flash mode when the camera is open and supports it.
     */
    public void setFlashMode(String mode) {
        synchronized (cameraLock) {
            // A null mode is ignored instead of passed to the camera.
            if (camera == null || mode == null) return;

            android.hardware.Camera.Parameters parameters = camera.getParameters();
            List<String> supportedModes = parameters.getSupportedFlashModes();
            // A mode the device does not list is ignored without error.
            if (supportedModes != null && supportedModes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    private android.hardware.Camera createCamera() throws IOException {
        int cameraId = getCameraId(facing);
        // getCameraId gives -1 when no camera faces the requested way.
        if (cameraId == -1) throw new IOException("Could not find the requested camera.");

        android.hardware.Camera newCamera;
        try {
            // Camera.open throws a RuntimeException when the camera is missing or in use; it is
            // rethrown as IOException.
            newCamera = android.hardware.Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera.", e);
        }

        try {
            android.hardware.Camera.Parameters parameters = newCamera.getParameters();

            // Without a list of sizes the camera keeps its default preview size.
            android.hardware.Camera.Size previewSize = selectPreviewSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            // Read back from the parameters so the fields hold the size actually used, which
            // FrameProcessor needs to read the buffers.
            previewWidth = parameters.getPreviewSize().width;
            previewHeight = parameters.getPreviewSize().height;

            int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[android.hardware.Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[android.hardware.Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }

            // NV21 matches the format FrameProcessor declares when it builds each Frame.
            parameters.setPreviewFormat(ImageFormat.NV21);

            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (focusMode != null && supportedFocusModes != null && supportedFocusModes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            } else if (focusMode != null) {
                Log.i(TAG, "Camera focus mode " + focusMode + " is not supported on this device.");
            }

            setRotation(newCamera, cameraId);
            newCamera.setParameters(parameters);

            // Frames come back through buffers that are handed to the camera again once the
            // detector is done with them
            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                newCamera.addCallbackBuffer(new byte[bufferSize]);
            }
            newCamera.setPreviewCallbackWithBuffer((data, previewCamera) -> {
                // The field is read once because stop can clear it while frames are still
                // arriving; with no processor the buffer goes straight back so the camera keeps
                // capturing.
                FrameProcessor processor = frameProcessor;
                if (processor != null) processor.setNextFrame(data);
                else previewCamera.addCallbackBuffer(data);
            });
        } catch (RuntimeException e) {
            // Releases the half-configured camera so it is not held after a failed setup.
            newCamera.release();
            throw new IOException("Could not set up the camera.", e);
        }

        return newCamera;
    }

    private static int getCameraId(int facing) {
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); ++i) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            // The first camera facing the requested way is used.
            if (cameraInfo.facing == facing) return i;
        }
        return -1;
    }

    /**
     * The supported size closest to the requested one.
     */
    private android.hardware.Camera.Size selectPreviewSize(List<android.hardware.Camera.Size> sizes) {
        if (sizes == null) return null;

        android.hardware.Camera.Size selected = null;
        int minDiff = Integer.MAX_VALUE;
        for (android.hardware.Camera.Size size : sizes) {
            // Distance is the sum of width and height gaps, e.g. for 1024×768, 1280×720 scores 304
            // and 800×600 scores 392, so 1280×720 wins; on a tie the earlier size stays.
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < minDiff) {
                selected = size;
                minDiff = diff;
            }
        }
        return selected;
    }

    /**
     * The supported frame rate range (in fps * 1000) closest to the requested rate.
     */
    private int[] selectFpsRange(List<int[]> ranges) {
        if (ranges == null) return null;

        // e.g. 30 fps becomes 30000; range [15000, 30000] scores 15000 and [30000, 30000] scores
        // 0, so the fixed range is chosen.
        int desired = (int) (requestedFps * 1000.0f);
        int[] selected = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(desired - range[android.hardware.Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[android.hardware.Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                selected = range;
                minDiff = diff;
            }
        }
        return selected;
    }

    /**
     * Turns the preview to match the screen and keeps the matching rotation for the detector.
     */
    private void setRotation(android.hardware.Camera camera, int cameraId) {
        int degrees = 0;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        // Without a display manager or display the screen is taken as unrotated.
        int rotation = display != null ? display.getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            // e.g. a front camera with orientation 270 on a screen turned 90 degrees gives (270 +
            // 90) % 360 = 0.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera image is mirrored
        } else {
            // e.g. a back camera with orientation 90 gives 90 on an unrotated screen and (90 - 90
            // + 360) % 360 = 0 at 90 degrees.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // angle is a multiple of 90, so this yields 0 to 3 in the order of Frame's rotation
        // constants.
        frameRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
    }

    /**
     * Hands the latest preview frame to the detector, one at a time, until stopped.
     */
    private class FrameProcessor implements Runnable {
        /**
         * Guards active and pendingData between the camera callback and the processing thread.
         */
        private final Object lock = new Object();
        /**
         * Frame timestamps count from when this processor was created.
         */
        private final long startTime = SystemClock.elapsedRealtime();
        private boolean active = true;
        private byte[] pendingData;
        /**
         * Counts only frames handed to the detector; frames dropped in setNextFrame get no id.
         */
        private int frameId = 0;

        void setActive(boolean value) {
            synchronized (lock) {
                active = value;
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                // A frame still waiting is dropped and its buffer given back to the camera
                if (pendingData != null) returnBuffer(pendingData);
                pendingData = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // The loop waits again after any wakeup that brings neither a frame nor a
                    // stop.
                    while (active && pendingData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread the same way a stop does.
                            return;
                        }
                    }
                    // A frame still pending at stop is not processed.
                    if (!active) return;

                    data = pendingData;
                    // The frame is taken out under the lock and detected outside it, so the camera
                    // callback is not blocked during detection.
                    pendingData = null;
                }

                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime() - startTime)
                            .setRotation(frameRotation)
                            .build();
                    detector.receiveFrame(frame);
                } catch (Exception e) {
                    Log.e(TAG, "Exception thrown from the detector.", e);
                } finally {
                    // Runs even when the detector throws, so the buffer pool never shrinks.
                    returnBuffer(data);
                }
            }
        }

        private void returnBuffer(byte[] data) {
            android.hardware.Camera currentCamera = camera;
            // After stop the camera is null and the buffer is dropped with the old camera.
            if (currentCamera != null) currentCamera.addCallbackBuffer(data);
        }
    }
}
