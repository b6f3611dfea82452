/*
 * Runs a full-screen rear-camera QR scanner as an activity and returns what it parses to the
 * caller. onCreate first ensures the camera permission, asking for it if needed and recreating the
 * activity once it is granted. With permission, it connects a QR-only barcode detector to a camera
 * source that starts on the preview surface. Each detection batch passes its first code's
 * URL-decoded text to parseScan, which tries a fixed series of scan types and keeps the first that
 * accepts it. A result goes back as RESULT_OK, scanInProgress keeps later frames from starting a
 * second parse, and onStop and onDestroy stop and release the camera.
 */
package com.ibm.security.verifysdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ibm.security.identify.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.base.BaseActivity2;
import common.AuthRequestFactory;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

@SuppressLint("Registered")
public final class UIQRScanView extends BaseActivity2 {

    public final static int DEFAULT_CODE = 0;
    /**
     * Created only when onCreate finds the camera permission already granted. It stays null on the
     * permission-request pass, which is why onStop and onDestroy check for null.
     */
    public CameraSource cameraSource;
    public SurfaceView surfaceView;
    /**
     * Set before a parse starts and cleared when the parse yields nothing or throws, so detections
     * that arrive meanwhile are dropped. It stays true once a result is returned and the activity
     * finishes.
     */
    public boolean scanInProgress = false;

    @Override
    public void onStop() {
        Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        try {
            if (cameraSource != null) {
                cameraSource.stop();
            }
            super.onStop();
        } finally {
            Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        }
    }

    @Override
    public void onDestroy() {
        Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        try {
            if (cameraSource != null) {
                // release() frees the camera for good, unlike the stop() in onStop, so it is done
                // only at destruction.
                cameraSource.release();
            }
            super.onDestroy();
        } finally {
            Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        try {
            // Request code 11 is the one onCreate uses for the camera permission. An empty
            // grantResults, which Android delivers when the request is interrupted, counts as a
            // denial.
            if (requestCode == 11) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // recreate() runs onCreate again, which now finds the permission granted and
                    // builds the preview.
                    recreate();
                } else {
                    // The dialog appears only while Android still allows asking again. After a
                    // permanent denial, the activity finishes with result code 99 instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        DialogInterface.OnClickListener tryAgain = new ScanDialogClickListener(this, 0);
                        DialogInterface.OnClickListener abort = new ScanDialogClickListener(this, 1);
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage("Without this permission the app is unable to scan QR codes and this device cannot be registered.\n\nAre you sure you want to deny this permission?")
                                .setPositiveButton("I'm sure", abort)
                                .setNegativeButton("Re-Try", tryAgain)
                                .create();
                        dialog.show();
                    } else {
                        final Intent resultIntent = new Intent();
                        // Code 99 differs from the RESULT_CANCELED used for request code 12 and
                        // for the cancel menu item, so the caller can tell a permanent camera
                        // denial apart.
                        setResult(99, resultIntent);
                        // This isFinishing guard, like the one before each finish() call below,
                        // skips finishing an activity that is already closing.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }
            }
            // For request code 12 a grant also recreates the activity, while a denial returns
            // RESULT_CANCELED without showing any dialog.
            if (requestCode == 12) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    final Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        } finally {
            Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        try {

            super.onCreate(savedInstanceState);

            final int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {

                // No content view is set on this path, so the screen stays blank until the
                // permission callback recreates or finishes the activity.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);

            } else {

                final RelativeLayout layOut = new RelativeLayout(this);
                final RelativeLayout.LayoutParams layOutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                surfaceView = new SurfaceView(this);

                final RelativeLayout.LayoutParams sfvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                surfaceView.setLayoutParams(sfvParams);

                // Limiting the detector to QR_CODE means no other barcode format ever reaches
                // receiveDetections.
                final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

                cameraSource = new CameraSource.Builder(this, barcodeDetector).setFacing(CameraSource.CAMERA_FACING_BACK).setAutoFocusEnabled(true)
                        .build();

                // The camera starts in surfaceChanged rather than surfaceCreated because Android
                // calls surfaceChanged at least once after creation, when the surface size is
                // known.
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {

                    }

                    // The lint warning is suppressed because this callback is registered only on
                    // the branch where onCreate found CAMERA granted.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                        try {
                            cameraSource.start(surfaceView.getHolder());
                        } catch (IOException e) {
                            // a camera that fails to start is ignored
                        }

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });

                // CameraSource delivers detections to this processor on its frame-processing
                // thread, not on the UI thread.
                barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> barcodeDetections) {
                        final SparseArray<Barcode> barcodes = barcodeDetections.getDetectedItems();
                        // An empty batch is ignored, and with several codes in view only the one
                        // at index 0 is used.
                        if (barcodes.size() != 0) {
                            final String qrMessage = barcodes.valueAt(0).displayValue;
                            try {
                                if (scanInProgress) {
                                    return;
                                }
                                scanInProgress = true;
                                // Decoding turns percent escapes and plus signs back into
                                // characters, so %3A becomes a colon and + becomes a space. A
                                // malformed escape such as %zz throws IllegalArgumentException.
                                final String decodedMessage = java.net.URLDecoder.decode(qrMessage, "UTF-8");
                                final SdkParcelable parcelable = parseScan(UIQRScanView.this, decodedMessage);
                                if (parcelable != null) {
                                    final Intent resultIntent = new Intent()
                                            .putExtra(SdkParcelable.class.getName(), parcelable);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                } else {
                                    // Clearing the flag lets the next frame try again when no scan
                                    // type accepted the text.
                                    scanInProgress = false;
                                }
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                // A value that cannot be decoded also clears the flag, so scanning
                                // goes on.
                                scanInProgress = false;
                            }

                        }
                    }
                });
                layOut.addView(surfaceView);
                setContentView(layOut, layOutParams);
            }
        } finally {
            Log.i("com.ibm.security.verifysdk.UIQRScanView(v2.1.9)", AuthRequestFactory.getMethod(""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the action-bar menu whose cancel item onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_actionbar_registrationqrviewcontroller, menu);
        return true;
    }

    /**
     * Tries to build each scan type from the text in turn and returns the first that constructs
     * without error, or null if none does. A null message skips every attempt and returns null.
     */
    public static SdkParcelable parseScan(@NonNull UIQRScanView context, @NonNull String message) {

        ErrorCode errorCode = ErrorCode.GENERAL_PARAMETER_IS_NULL;

        SdkParcelable sdkParcelable = null;
        if (message != null) {
            Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));
            try {
                AuthRequestFactory.getMethod("");

                // Each later attempt runs only if all earlier ones left sdkParcelable null, so
                // order decides the winner. Text that CloudQRScan accepts never reaches
                // OnPremiseQRScan or any type after it.
                sdkParcelable = new CloudQRScan(message);
            } catch (VerifySdkException e) {
                //On exception create new parceble object will be null.
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException counts as a failed attempt, just like a
                // VerifySdkException, so the next type is tried. Any other runtime exception
                // propagates out of parseScan.
                final VerifySdkException verifySdkException = new VerifySdkException(e, errorCode);
                verifySdkException.putProperty(message, "data");
            } finally {
                Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));
            }
            if (sdkParcelable == null) {
                Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                try {
                    AuthRequestFactory.getMethod("");
                    sdkParcelable = new OnPremiseQRScan(message);
                } catch (VerifySdkException e) {
                    //On exception create new parceble object will be null.
                } catch (IllegalArgumentException e) {
                    final VerifySdkException verifySdkException = new VerifySdkException(e, errorCode);
                    verifySdkException.putProperty(message, "data");
                } finally {
                    Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                }
                if (sdkParcelable == null) {
                    Log.i("com.ibm.security.verifysdk.CloudQRLoginScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                    try {
                        AuthRequestFactory.getMethod("");
                        sdkParcelable = new CloudQRLoginScan(message);
                    } catch (VerifySdkException e) {
                        //On exception create new parceble object will be null.
                    } catch (IllegalArgumentException e) {
                        new VerifySdkException(e, errorCode).putProperty(message, "data");
                    } finally {
                        Log.i("com.ibm.security.verifysdk.CloudQRLoginScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                    }
                    if (sdkParcelable == null) {
                        Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                        try {
                            AuthRequestFactory.getMethod("");
                            sdkParcelable = new OnPremiseQRLoginScan(message);
                        } catch (VerifySdkException e) {
                            //On exception create new parceble object will be null.
                        } catch (IllegalArgumentException e) {
                            new VerifySdkException(e, errorCode).putProperty(message, "data");
                        } finally {
                            Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                        }
                        if (sdkParcelable == null) {
                            Log.i("com.ibm.security.verifysdk.LoginQrScan(v2.1.9)", AuthRequestFactory.getMethod(""));

                            try {
                                AuthRequestFactory.getMethod("");
                                sdkParcelable = new LoginQrScan(message);
                            } catch (VerifySdkException e) {
                                //On exception create new parceble object will be null.
                            } catch (IllegalArgumentException e) {
                                new VerifySdkException(e, errorCode).putProperty(message, "data");
                            } finally {
                                Log.i("com.ibm.security.verifysdk.LoginQrScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                            }
                            if (sdkParcelable == null) {
                                Log.i("com.ibm.security.verifysdk.OtpQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));

                                try {
                                    AuthRequestFactory.getMethod("");

                                    // OtpQRScan is the last attempt. Here only
                                    // IllegalArgumentException and IndexOutOfBoundsException count
                                    // as failure; if it fails too, the method returns null.
                                    sdkParcelable = new OtpQRScan(message);
                                } catch (IllegalArgumentException | IndexOutOfBoundsException e) { // the otpauth pattern is empty here
                                    //If not valid just do nothing, this will apply to all qrcodes parsing
                                } finally {
                                    Log.i("com.ibm.security.verifysdk.OtpQRScan(v2.1.9)", AuthRequestFactory.getMethod(""));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is null when no attempt succeeded. receiveDetections then clears
        // scanInProgress and waits for another frame.
        return sdkParcelable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED with no
        // data. Returning true marks every item as handled, matched or not.
        if (item.getItemId() == R.id.action_cancel) {
            if (!isFinishing()) {
                finish();
            }
        }
        return true;
    }
}
