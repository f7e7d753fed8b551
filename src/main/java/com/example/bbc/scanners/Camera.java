package com.example.bbc.scanners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.bbc.customViews.camera.BarcodeTrackerFactory;
import com.example.bbc.customViews.camera.CameraSource;
import com.example.bbc.customViews.camera.CameraSourcePreview;
import com.example.bbc.interfaces.Scanner;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Back-camera barcode scanner. init must run before open, resume or readStart, and destroy last;
 * setIsScanning needs init to have set cameraPreview.
 */
public class Camera implements Scanner {
    private static final String TAG = "CameraScanner";
    private static final int RC_HANDLE_GMS = 9001;
  private Activity activity;

  // Camera frame size and frame rate requested for scanning
  private final int frameWidth = 1600;
  private final int frameHeight = 1024;
  private final float framePerSecond = 15.0f;

  private boolean isScanning = false; // when true it will indicate that it should start looking for barcodes

  private CameraSource cameraSource;
  private CameraSourcePreview cameraPreview; // custom view with camera preview capability --> passed the camera source and the surface view
  private Scanner.OnBarcodeDetectedListener listener; // listener to be invoked in order to inform the activity of a successful barcode detection
  private BarcodeTrackerFactory barcodeFactory; // BarcodeTrackerFactory produces a tracker and associates it with an item.

  public Camera(Activity activity, OnBarcodeDetectedListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void init(View view) {
    cameraPreview = view.findViewById(R.id.cameraPreview);

    // Without Play services no camera source is built, and every later start does nothing.
    final int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());

    if (rc == ConnectionResult.SUCCESS) createCameraSource();
  }

  @Override
  public void open() {
    try {
      startCameraSource();
    } catch (Exception ex) {
      Log.e(TAG, "Error starting camera", ex);
    }
  }

  @Override
  public void resume() {
    startCameraSource();
  }

  /**
   * Creates the camera source used for barcode scanning
   */
  private void createCameraSource() {
    Context context = this.activity.getApplicationContext();

    // We create a barcode detector with all barcode formats automatically set
    BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build();

    // A barcodeFactory is used to return a tracker that will mark the barcode detected.
    barcodeFactory = new BarcodeTrackerFactory(activity, this.listener);

    // The multiprocessor is responsible to handle a barcode and to invoke the barcodeFactory
    // to handle the barcode when it's detected
    barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

    // A detector that is not operational is still used unless storage is low; it can start
    // detecting once its native libraries are available.
    if (!barcodeDetector.isOperational()) {
      // Note: The first time that an app using the barcode or face API is installed on a
      // DEVICE, GMS will download a native libraries to the device in order to do detection.
      // Usually this completes before the app is run for the first time.

      Log.w(TAG, "Detector dependencies are not yet available.");

      // Check for low storage.  If storage is low, barcode detection won't work.
      IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
      // ACTION_DEVICE_STORAGE_LOW is sticky, so registering a null receiver just returns the
      // current broadcast, which is non-null while storage is low.
      boolean hasLowStorage = this.activity.registerReceiver(null, lowstorageFilter) != null;

      if (hasLowStorage) {
        Util.showToastMessage(this.activity.getApplicationContext(), context.getString(R.string.BarcodeScannerLowStoregeError), Toast.LENGTH_LONG);
        Log.w(TAG, context.getString(R.string.BarcodeScannerLowStoregeError));
        // Leaves cameraSource null, so starts do nothing and supportsFlash returns false.
        return;
      }
    }

    // finally create the cameraSource used by the custom CameraView in order to display the camera feed and pass it to the multiprocessor if needed
    cameraSource = new CameraSource.Builder(context, barcodeDetector)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setRequestedPreviewSize(frameWidth, frameHeight)
        .setRequestedFps(framePerSecond)
        .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
        .build();
  }

  @Override
  public void readStart() {
    startCameraSource();
  }

  @Override
  public void readStop() { }

  /**
   * Starts or restarts the camera source, if it exists.
   */
  private void startCameraSource() throws SecurityException {
    // check that the device has play services available.
    int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());

    // PAX devices get no error dialog; the start below is attempted either way.
    if (code != ConnectionResult.SUCCESS && !State.Instance.isPAXDevice) {
      GoogleApiAvailability.getInstance().getErrorDialog(activity, code, RC_HANDLE_GMS).show();
    }

    if (cameraSource != null) {
      try {
        // The start is guarded only by cameraSource, so cameraPreview must have been set by init.
        cameraPreview.start(cameraSource);
      } catch (IOException e) {
        Log.e(TAG, "Unable to start camera source.", e);
        // After a failed start the source is dropped; only init creates a new one, so later starts
        // do nothing.
        cameraSource.release();
        cameraSource = null;
      }
    }
  }

  @Override
  public void setIsScanning(boolean value) {
    this.isScanning = value;

    // Show or hide the camera preview
    if (value) this.cameraPreview.setVisibility(View.VISIBLE);
    else this.cameraPreview.setVisibility(View.GONE);

    // barcodeFactory is null before init, after destroy, or when no camera source was built.
    if (barcodeFactory != null) barcodeFactory.setScanning(value);
  }

  @Override
  public void pause() {
  }

  @Override
  public void close() {
    // Stops the preview but keeps the source, so open or resume can start it again.
    if(cameraPreview != null) cameraPreview.stop();
  }

  @Override
  public void destroy() {
    if (cameraPreview != null) {
      cameraPreview.release();
      cameraPreview = null;
    }

    if (barcodeFactory != null) {
      barcodeFactory.release();
      this.barcodeFactory = null;
    }

    // After destroy the instance cannot be reused: activity is null and most calls would fail.
    activity = null;
    listener = null;
  }

  @Override
  public boolean supportsFlash() {
    return this.cameraSource != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  @Override
  public void changeFlashMode() {
    // Change flash mode through camera source
    if (supportsFlash() && cameraSource.getFlashMode() != null) {
      // "off" and "torch" are the Camera.Parameters FLASH_MODE_OFF and FLASH_MODE_TORCH values;
      // any mode other than "off" switches to "off".
      if (cameraSource.getFlashMode().equals("off")) cameraSource.setFlashMode("torch");
      else cameraSource.setFlashMode("off");
    }
  }

  @Override
  public boolean isScanning() {
    return this.isScanning;
  }
}
