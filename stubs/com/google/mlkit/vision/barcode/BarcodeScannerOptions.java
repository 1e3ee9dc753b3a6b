// Stand-in for ML Kit's BarcodeScannerOptions (barcode scanning is not served): the formats a scanner looks for.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    final int formats;

    BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public int getBarcodeFormats() {
        return formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
