// Stand-in for ML Kit's BarcodeScanner (barcode scanning is not served): finds QR and Aztec codes in an image with the ZXing decoder.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    /** Formats asked for (Barcode.FORMAT_* flags; 0 = all this stand-in knows). */
    private final int formats;

    BarcodeScanner(int formats) {
        this.formats = formats;
    }

    public Task<List<Barcode>> process(InputImage image) {
        try {
            return Tasks.forResult(scan(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<Barcode> scan(Bitmap bitmap) {
        List<BarcodeFormat> wanted = new ArrayList<BarcodeFormat>();
        // Only QR and Aztec are known here. Flags for any other format are ignored, so a scanner
        // asking only for those always gets an empty list, while ML Kit scans for every format it
        // is asked for.
        if (formats == 0 || (formats & Barcode.FORMAT_QR_CODE) != 0) {
            wanted.add(BarcodeFormat.QR_CODE);
        }
        if (formats == 0 || (formats & Barcode.FORMAT_AZTEC) != 0) {
            wanted.add(BarcodeFormat.AZTEC);
        }
        List<Barcode> found = new ArrayList<Barcode>();
        if (wanted.isEmpty()) {
            return found;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // A single decode yields at most one code, so an image holding several gives a list of
            // one, while ML Kit returns every code it finds.
            Result result = new MultiFormatReader().decode(binary, hints);
            int format = result.getBarcodeFormat() == BarcodeFormat.AZTEC ? Barcode.FORMAT_AZTEC : Barcode.FORMAT_QR_CODE;
            found.add(new Barcode(format, result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return found;
    }

    @Override
    public void close() {
    }
}
