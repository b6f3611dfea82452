/*
 * Stand-in for Play services Vision's BarcodeDetector (the library is not served here). It decodes no image: the
 * camera stand-in hands it the text of the QR code in front of the camera.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The formats are ignored here, while Play services detects only the formats given.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
