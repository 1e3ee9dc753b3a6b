package com.dordanor.Core;

import android.graphics.Bitmap;

/**
 * Tells black-and-white photos (also toned ones: sepia, faded) from colour photos by how far the
 * pixels' channels spread apart.
 */
public class AutoDetectBW {
    public static final int UNKNOWN = -1;
    public static final int COLOR = 0;
    public static final int BW = 1;

    /**
     * BW when the photo has almost no coloured pixels: mean chroma (largest minus smallest
     * channel) under 20 and under 2% of the pixels above 60. UNKNOWN without a bitmap.
     */
    public static int detectIsBW(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return UNKNOWN;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // About 100 x 100 samples whatever the size.
        int step = Math.max(1, Math.max(width, height) / 100);
        long sum = 0;
        int colored = 0;
        int count = 0;
        int[] row = new int[width];
        for (int y = 0; y < height; y += step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += step) {
                int pixel = row[x];
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                int chroma = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                sum += chroma;
                if (chroma > 60) {
                    colored++;
                }
                count++;
            }
        }
        if (count == 0) {
            return UNKNOWN;
        }
        return sum / count < 20 && colored * 50 < count ? BW : COLOR;
    }
}
