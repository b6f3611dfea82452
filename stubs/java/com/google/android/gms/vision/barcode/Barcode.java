/*
 * Stand-in for Play services Vision's Barcode (the library is not served here): the text a QR code holds.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;

    /**
     * Play services' Barcode has no such constructor; here it sets only displayValue.
     */
    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
