/*
 * Wraps an IBinder as a remote proxy tied to the IBarcodeScanner interface descriptor string.
 */
package models;

import android.os.IBinder;

public final class BarcodeScannerProxy extends RemoteServiceProxy {
    public BarcodeScannerProxy(IBinder iBinder) {
        super(iBinder, "com.google.mlkit.vision.barcode.aidls.IBarcodeScanner");
    }
}
