/*
 * Holds the login screen, the barcode scanner and a busy flag that the QR scan handler clears.
 */
package com.talvovio.ipcamerarecorder;

import com.google.mlkit.vision.barcode.BarcodeScanner;

public class LoginSession {
    public LoginView activity;
    public BarcodeScanner scanner;
    public boolean busy = false;
}
