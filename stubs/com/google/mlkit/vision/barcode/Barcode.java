/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.Barcode (barcode-scanning is not served):
 * one decoded code. Only the members that the app calls.
 */
package com.google.mlkit.vision.barcode;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
