/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (barcode-scanning is not
 * served): makes a scanner for the given options. Only the members that the app calls.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
