/*
 * Turns a text into a square QR bitmap. The constructor accepts only the type "TEXT_TYPE" and
 * ignores its extras. createBitmap asks ZXing's QRCodeWriter for a size-by-size matrix using
 * UTF-8, then paints each set cell black and every other cell white.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

// Draws a text as a square QR code bitmap (type "TEXT_TYPE": the text is encoded as it is)
public class QrCodeGenerator {
    public final String text;
    public final int size;

    public QrCodeGenerator(String text, Bundle extras, String type, int size) {
        // Any other type, null included, throws IllegalArgumentException.
        if (!"TEXT_TYPE".equals(type)) {
            throw new IllegalArgumentException("Unsupported QR code type: " + type);
        }
        this.text = text;
        this.size = size;
    }

    public Bitmap createBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // ZXing may return a matrix larger than size when the code needs more room, so the
            // bitmap takes the matrix's own width and height.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            IpCameraRecorderApp.log(Log.ERROR, "QrCodeGenerator", "encode failed: " + e.getMessage());
            // On encoder failure the result is null, and callers must cope with that.
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major with stride width (index y*width+x), which is the layout
                // Bitmap.createBitmap expects.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
