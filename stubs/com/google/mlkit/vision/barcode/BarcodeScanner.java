/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (barcode-scanning is not
 * served): decodes the QR code in an NV21 frame with com.google.zxing:core
 * (PlanarYUVLuminanceSource -> HybridBinarizer -> QRCodeReader) on a background thread, and
 * answers, as ML Kit does, with a Task holding the codes found (empty when there is none).
 * Only the members that the app calls.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(final InputImage image) {
        return Tasks.call(executor, new Callable<List<Barcode>>() {
            @Override
            public List<Barcode> call() {
                List<Barcode> barcodes = new ArrayList<>();
                if ((options.formats & Barcode.FORMAT_QR_CODE) == 0) {
                    return barcodes;
                }
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                        image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
                try {
                    Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                    barcodes.add(new Barcode(result.getText()));
                } catch (NotFoundException | ChecksumException | FormatException e) {
                    // no readable QR code in this frame
                }
                return barcodes;
            }
        });
    }

    // Nothing to release here: the decoding thread is shared by every scanner
    public void close() {
    }
}
