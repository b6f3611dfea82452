/*
 * Stand-in for Play services Vision's CameraSource (there is no camera here). The run that plays the person holds a
 * QR code in front of it with showQrCode(text): the text goes to the detector of the camera last built, whose
 * processor is the app's own receiveDetections.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private static CameraSource lastBuilt;

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** The person shows a QR code to the camera; false when no camera is open. */
    @SuppressWarnings("unchecked")
    public static boolean showQrCode(String text) {
        CameraSource camera = lastBuilt;
        if (camera == null) {
            return false;
        }
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, new Barcode(text));
        ((Detector<Barcode>) camera.detector).receive(items);
        return true;
    }

    /**
     * Opens no camera and never throws, whereas Play services' start opens the camera and runs its
     * preview on the holder.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
        if (lastBuilt == this) {
            lastBuilt = null;
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * The facing is ignored here, while Play services picks the camera by it.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            lastBuilt = new CameraSource(detector);
            return lastBuilt;
        }
    }
}
