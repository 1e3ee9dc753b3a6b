/* Stand-in for the OpenCV calls of com.dordanor.Core.OpenCV (library "opencv_java4"): perspective
 * warp, scaling, unsharp mask and the corrected aspect ratio of a quad, done in plain C. */
#include <math.h>
#include <string.h>
#include "bitmap.h"

enum { NEAREST, LINEAR, AREA, CUBIC, LANCZOS4 }; /* OpenCV.Interpolation ordinals */

/* Bilinear sample at (x, y); outside the source gives opaque black. */
static jint sample(const jint *s, int w, int h, double x, double y, int nearest) {
    if (x < -0.5 || y < -0.5 || x > w - 0.5 || y > h - 0.5) return ARGB(255, 0, 0, 0);
    if (nearest) {
        int xi = (int)floor(x + 0.5), yi = (int)floor(y + 0.5);
        return s[(yi < h ? yi : h - 1) * w + (xi < w ? xi : w - 1)];
    }
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    int x0 = (int)x, y0 = (int)y;
    int x1 = x0 + 1 < w ? x0 + 1 : x0, y1 = y0 + 1 < h ? y0 + 1 : y0;
    double fx = x - x0, fy = y - y0;
    jint p00 = s[y0 * w + x0], p01 = s[y0 * w + x1], p10 = s[y1 * w + x0], p11 = s[y1 * w + x1];
    int ch[4];
    for (int k = 0; k < 4; k++) {
        int sh = 24 - 8 * k;
        double top = ((p00 >> sh) & 255) * (1 - fx) + ((p01 >> sh) & 255) * fx;
        double bot = ((p10 >> sh) & 255) * (1 - fx) + ((p11 >> sh) & 255) * fx;
        ch[k] = clamp255(top * (1 - fy) + bot * fy);
    }
    return ARGB(ch[0], ch[1], ch[2], ch[3]);
}

/* Homography h[8] mapping the 4 points (x, y) onto (u, v): Gaussian elimination on 8x9. */
static int homography(const float *xy, const float *uv, double *h) {
    double a[8][9];
    for (int i = 0; i < 4; i++) {
        double x = xy[2 * i], y = xy[2 * i + 1], u = uv[2 * i], v = uv[2 * i + 1];
        double r1[9] = {x, y, 1, 0, 0, 0, -x * u, -y * u, u};
        double r2[9] = {0, 0, 0, x, y, 1, -x * v, -y * v, v};
        memcpy(a[2 * i], r1, sizeof r1);
        memcpy(a[2 * i + 1], r2, sizeof r2);
    }
    for (int c = 0; c < 8; c++) {
        int p = c;
        for (int r = c + 1; r < 8; r++) if (fabs(a[r][c]) > fabs(a[p][c])) p = r;
        if (fabs(a[p][c]) < 1e-12) return 0;
        for (int k = 0; k < 9; k++) { double t = a[c][k]; a[c][k] = a[p][k]; a[p][k] = t; }
        for (int r = 0; r < 8; r++) {
            if (r == c) continue;
            double f = a[r][c] / a[c][c];
            for (int k = c; k < 9; k++) a[r][k] -= f * a[c][k];
        }
    }
    for (int i = 0; i < 8; i++) h[i] = a[i][8] / a[i][i];
    return 1;
}

/* pts: the 4 source corners in src pixels, then the 4 matching corners in dst. */
JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_OpenCV_wrapPerspective(JNIEnv *env, jclass cls, jobject src, jobject dst, jfloatArray pts, jint interpolation) {
    float p[16];
    if (pts == NULL || (*env)->GetArrayLength(env, pts) < 16) return JNI_FALSE;
    (*env)->GetFloatArrayRegion(env, pts, 0, 16, p);
    double h[8];
    if (!homography(p + 8, p, h)) return JNI_FALSE;
    int sw, sh, dw, dh;
    jint *s = bmp_read(env, src, &sw, &sh);
    bmp_size(env, dst, &dw, &dh);
    jint *d = dw > 0 ? malloc(sizeof(jint) * (size_t)dw * dh) : NULL;
    int ok = s != NULL && d != NULL;
    for (int y = 0; ok && y < dh; y++)
        for (int x = 0; x < dw; x++) {
            double z = h[6] * x + h[7] * y + 1;
            d[y * dw + x] = sample(s, sw, sh, (h[0] * x + h[1] * y + h[2]) / z, (h[3] * x + h[4] * y + h[5]) / z, interpolation == NEAREST);
        }
    ok = ok && bmp_write(env, dst, d, dw, dh);
    free(s);
    free(d);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Fills dst from src at dst's size: the mean of each covered box when shrinking with AREA,
 * else bilinear (or nearest). */
JNIEXPORT void JNICALL Java_com_dordanor_Core_OpenCV_createScaledBitmap(JNIEnv *env, jclass cls, jobject src, jobject dst, jint interpolation) {
    int sw, sh, dw, dh;
    jint *s = bmp_read(env, src, &sw, &sh);
    bmp_size(env, dst, &dw, &dh);
    jint *d = s && dw > 0 ? malloc(sizeof(jint) * (size_t)dw * dh) : NULL;
    if (d == NULL) { free(s); return; }
    double fx = (double)sw / dw, fy = (double)sh / dh;
    int area = interpolation == AREA && fx >= 1 && fy >= 1;
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++) {
            if (!area) { d[y * dw + x] = sample(s, sw, sh, (x + 0.5) * fx - 0.5, (y + 0.5) * fy - 0.5, interpolation == NEAREST); continue; }
            int x0 = (int)(x * fx), x1 = (int)ceil((x + 1) * fx), y0 = (int)(y * fy), y1 = (int)ceil((y + 1) * fy);
            if (x1 > sw) x1 = sw;
            if (y1 > sh) y1 = sh;
            double acc[4] = {0, 0, 0, 0};
            int n = 0;
            for (int yy = y0; yy < y1; yy++)
                for (int xx = x0; xx < x1; xx++, n++) {
                    jint q = s[yy * sw + xx];
                    acc[0] += CH_A(q); acc[1] += CH_R(q); acc[2] += CH_G(q); acc[3] += CH_B(q);
                }
            d[y * dw + x] = n ? ARGB(clamp255(acc[0] / n), clamp255(acc[1] / n), clamp255(acc[2] / n), clamp255(acc[3] / n)) : 0;
        }
    bmp_write(env, dst, d, dw, dh);
    free(s);
    free(d);
}

/* In place: pixel + amount * (pixel - 5x5 Gaussian blur). */
JNIEXPORT void JNICALL Java_com_dordanor_Core_OpenCV_unsharpMask(JNIEnv *env, jclass cls, jobject bitmap, jint amount) {
    static const int k[5] = {1, 4, 6, 4, 1};
    int w, h;
    jint *s = bmp_read(env, bitmap, &w, &h);
    float *tmp = s ? malloc(sizeof(float) * 3 * (size_t)w * h) : NULL;
    jint *d = s ? malloc(sizeof(jint) * (size_t)w * h) : NULL;
    if (tmp && d) {
        for (int y = 0; y < h; y++) /* horizontal pass */
            for (int x = 0; x < w; x++)
                for (int c = 0; c < 3; c++) {
                    float acc = 0;
                    for (int i = -2; i <= 2; i++) {
                        int xx = x + i < 0 ? 0 : x + i >= w ? w - 1 : x + i;
                        acc += k[i + 2] * ((s[y * w + xx] >> (16 - 8 * c)) & 255);
                    }
                    tmp[3 * (y * w + x) + c] = acc / 16;
                }
        for (int y = 0; y < h; y++) /* vertical pass and sharpening */
            for (int x = 0; x < w; x++) {
                jint p = s[y * w + x];
                int out[3];
                for (int c = 0; c < 3; c++) {
                    float blur = 0;
                    for (int i = -2; i <= 2; i++) {
                        int yy = y + i < 0 ? 0 : y + i >= h ? h - 1 : y + i;
                        blur += k[i + 2] * tmp[3 * (yy * w + x) + c];
                    }
                    int v = (p >> (16 - 8 * c)) & 255;
                    out[c] = clamp255(v + amount * (v - blur / 16));
                }
                d[y * w + x] = ARGB(CH_A(p), out[0], out[1], out[2]);
            }
        bmp_write(env, bitmap, d, w, h);
    }
    free(s);
    free(tmp);
    free(d);
}

/* Width over height of the quad (corners clockwise from top-left): the mean of its top and
 * bottom sides over the mean of its left and right sides. */
JNIEXPORT jdouble JNICALL Java_com_dordanor_Core_OpenCV_perspectiveCorrectedRatio(JNIEnv *env, jclass cls, jdoubleArray vertices, jint mode, jdouble width, jdouble height) {
    double v[8];
    if (vertices == NULL || (*env)->GetArrayLength(env, vertices) < 8) return 1.0;
    (*env)->GetDoubleArrayRegion(env, vertices, 0, 8, v);
#define SIDE(i, j) hypot(v[2 * (i)] - v[2 * (j)], v[2 * (i) + 1] - v[2 * (j) + 1])
    double across = SIDE(0, 1) + SIDE(3, 2), down = SIDE(0, 3) + SIDE(1, 2);
    return down > 0 && across > 0 ? across / down : 1.0;
}
