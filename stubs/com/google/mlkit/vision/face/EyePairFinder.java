// Part of the ML Kit face stand-in (also used by the Play services vision one): finds faces as pairs of eyes (two dark round blobs of about the same size, side by side, in a lighter area).
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Plain eye-pair search used where the platform face detector finds nothing. */
public final class EyePairFinder {
    private EyePairFinder() {
    }

    /** Each face as {eye midpoint x, y, eye distance}. */
    public static List<float[]> find(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] lum = new int[w * h];
        long sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            lum[i] = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
            sum += lum[i];
        }
        int dark = (int) (sum / Math.max(1, lum.length)) / 2;
        // Dark blobs (4-connected), kept when roughly round and filled.
        List<int[]> blobs = new ArrayList<>();
        int[] label = new int[w * h];
        int[] stack = new int[w * h];
        int next = 1;
        for (int start = 0; start < lum.length; start++) {
            if (lum[start] >= dark || label[start] != 0) {
                continue;
            }
            int top = 0;
            stack[top++] = start;
            label[start] = next;
            int area = 0, minX = w, maxX = 0, minY = h, maxY = 0;
            long sx = 0, sy = 0;
            while (top > 0) {
                int i = stack[--top];
                int x = i % w, y = i / w;
                area++;
                sx += x;
                sy += y;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] around = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
                for (int n : around) {
                    if (n >= 0 && label[n] == 0 && lum[n] < dark) {
                        label[n] = next;
                        stack[top++] = n;
                    }
                }
            }
            next++;
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            if (area >= 4 && bw <= 2 * bh && bh <= 2 * bw && area * 2 >= bw * bh && bw < w / 4) {
                blobs.add(new int[]{(int) (sx / area), (int) (sy / area), area, Math.max(bw, bh)});
            }
        }
        // Pairs: about the same size and height, a few eye widths apart, lighter between and below.
        List<float[]> faces = new ArrayList<>();
        boolean[] used = new boolean[blobs.size()];
        for (int a = 0; a < blobs.size(); a++) {
            for (int b = 0; b < blobs.size() && !used[a]; b++) {
                if (a == b || used[b]) {
                    continue;
                }
                int[] l = blobs.get(a), r = blobs.get(b);
                int dx = r[0] - l[0], dy = Math.abs(r[1] - l[1]);
                int size = Math.max(l[3], r[3]);
                if (dx <= 0 || dy * 4 > dx || dx < 2 * size || dx > 8 * size
                        || Math.max(l[2], r[2]) > 2 * Math.min(l[2], r[2])) {
                    continue;
                }
                int mx = (l[0] + r[0]) / 2, my = (l[1] + r[1]) / 2;
                int below = Math.min(h - 1, my + dx / 2);
                if (lum[my * w + mx] < dark * 2 || lum[below * w + mx] < dark * 2) {
                    continue;
                }
                used[a] = used[b] = true;
                faces.add(new float[]{mx, my, dx});
            }
        }
        return faces;
    }
}
