/* Stand-in for the native half of com.dordanor.Core.ColorAdjuster (library "dordanor"): the
 * adjuster's Java fields applied to a locked bitmap's pixels in plain C (auto level, auto white
 * balance and tint, brightness, contrast, range, gamma, shadows/highlights, white balance, tint,
 * offsets, saturation, vibrance and the curves). */
#include <math.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include "bitmap.h"

#define MAX_POINTS 16

typedef struct { jobject bitmap; int w, h; jint *px; } Locked;

static const char *FIELDS[] = {"AutoLevel", "AutoContrast", "AutoBrightness", "AutoWhiteBalance", "AutoTintLevel", "Contrast",
                               "Brightness", "RangeStart", "RangeEnd", "Gamma", "Highlights", "Shadows", "Saturation",
                               "WhiteBalance", "Tint", "Vibrance", "OffsetRed", "OffsetGreen", "OffsetBlue"};
enum { AUTO_LEVEL, AUTO_CONTRAST, AUTO_BRIGHTNESS, AUTO_WB, AUTO_TINT, CONTRAST, BRIGHTNESS, RANGE_START, RANGE_END, GAMMA,
       HIGHLIGHTS, SHADOWS, SATURATION, WHITE_BALANCE, TINT, VIBRANCE, OFFSET_R, OFFSET_G, OFFSET_B, NFIELDS };
static const double DEFAULTS[NFIELDS] = {[RANGE_END] = 1, [GAMMA] = 1, [SATURATION] = 1};

typedef struct { int n; double x[MAX_POINTS], y[MAX_POINTS]; } Curve;

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

/* The four curves: the master one (CurvesControlPoints_2), then red, green and blue. */
static jobject curve_obj(JNIEnv *env, jobject self, int k) {
    if (k == 0) return (*env)->GetObjectField(env, self, fid(env, self, "CurvesControlPoints_2", "Lcom/dordanor/Core/ColorAdjuster$CurvesControlPoints;"));
    jobjectArray rgb = (*env)->GetObjectField(env, self, fid(env, self, "CurvesControlPointsRGB", "[Lcom/dordanor/Core/ColorAdjuster$CurvesControlPoints;"));
    return (*env)->GetObjectArrayElement(env, rgb, k - 1);
}

static void read_curve(JNIEnv *env, jobject cp, Curve *c) {
    c->n = (*env)->GetIntField(env, cp, fid(env, cp, "mSize", "I"));
    jobjectArray pts = (*env)->GetObjectField(env, cp, fid(env, cp, "mPoints", "[Lcom/dordanor/Core/ColorAdjuster$Point;"));
    if (c->n > MAX_POINTS) c->n = MAX_POINTS;
    for (int i = 0; i < c->n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, pts, i);
        c->x[i] = (*env)->GetDoubleField(env, p, fid(env, p, "x", "D"));
        c->y[i] = (*env)->GetDoubleField(env, p, fid(env, p, "y", "D"));
        (*env)->DeleteLocalRef(env, p);
    }
}

/* Piecewise linear through the points (in x order as given); fewer than two points: identity. */
static double curve_at(const Curve *c, double v) {
    if (c->n < 2) return v;
    if (v <= c->x[0]) return c->y[0];
    for (int i = 1; i < c->n; i++)
        if (v <= c->x[i]) {
            double d = c->x[i] - c->x[i - 1];
            return d > 0 ? c->y[i - 1] + (c->y[i] - c->y[i - 1]) * (v - c->x[i - 1]) / d : c->y[i];
        }
    return c->y[c->n - 1];
}

JNIEXPORT void JNICALL Java_com_dordanor_Core_ColorAdjuster__1setupNative(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL Java_com_dordanor_Core_ColorAdjuster_getMaxCurvesControlPoints(JNIEnv *env, jclass cls) { return MAX_POINTS; }

/* Defaults: every value neutral, each curve the straight line (0,0)-(1,1). */
JNIEXPORT void JNICALL Java_com_dordanor_Core_ColorAdjuster_reset(JNIEnv *env, jobject self) {
    for (int i = 0; i < NFIELDS; i++) (*env)->SetDoubleField(env, self, fid(env, self, FIELDS[i], "D"), DEFAULTS[i]);
    for (int k = 0; k < 4; k++) {
        jobject cp = curve_obj(env, self, k);
        if (cp == NULL) continue;
        jobjectArray pts = (*env)->GetObjectField(env, cp, fid(env, cp, "mPoints", "[Lcom/dordanor/Core/ColorAdjuster$Point;"));
        (*env)->SetIntField(env, cp, fid(env, cp, "mSize", "I"), 2);
        for (int i = 0; i < 2; i++) {
            jobject p = (*env)->GetObjectArrayElement(env, pts, i);
            (*env)->SetDoubleField(env, p, fid(env, p, "x", "D"), i);
            (*env)->SetDoubleField(env, p, fid(env, p, "y", "D"), i);
        }
    }
}

JNIEXPORT jlong JNICALL Java_com_dordanor_Core_ColorAdjuster_lockBitmap(JNIEnv *env, jobject self, jobject bitmap) {
    Locked *l = calloc(1, sizeof *l);
    if (l == NULL || (l->px = bmp_read(env, bitmap, &l->w, &l->h)) == NULL) { free(l); return 0; }
    l->bitmap = (*env)->NewGlobalRef(env, bitmap);
    return (jlong)(intptr_t)l;
}

JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_ColorAdjuster_unlockBitmap(JNIEnv *env, jobject self, jlong id) {
    Locked *l = (Locked *)(intptr_t)id;
    if (l == NULL) return JNI_FALSE;
    (*env)->DeleteGlobalRef(env, l->bitmap);
    free(l->px);
    free(l);
    return JNI_TRUE;
}

/* Mean and spread of the luminance, 0..1. */
static void lum_stats(const Locked *l, double *mean, double *sd) {
    double s = 0, s2 = 0, n = (double)l->w * l->h;
    for (long i = 0; i < (long)l->w * l->h; i++) { double v = lum(l->px[i]) / 255.0; s += v; s2 += v * v; }
    *mean = s / n;
    *sd = sqrt(fmax(0, s2 / n - *mean * *mean));
}

/* Sets AutoBrightness and AutoContrast so that the picture's mean goes to 0.5 and its spread
 * towards 0.25. */
JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_ColorAdjuster_calcAutoExposureAndContrast(JNIEnv *env, jobject self, jlong id) {
    Locked *l = (Locked *)(intptr_t)id;
    double mean, sd;
    if (l == NULL) return JNI_FALSE;
    lum_stats(l, &mean, &sd);
    (*env)->SetDoubleField(env, self, fid(env, self, "AutoBrightness", "D"), 0.5 - mean);
    (*env)->SetDoubleField(env, self, fid(env, self, "AutoContrast", "D"), sd > 0.01 ? fmin(1, fmax(-0.5, 0.25 / sd - 1)) : 0);
    return JNI_TRUE;
}

/* Renders the adjuster's values onto the locked pixels and writes them back to the bitmap. */
/* The last argument is 1 for a film negative (Quad passes its negative flag), which is inverted. */
JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_ColorAdjuster_apply(JNIEnv *env, jobject self, jlong id, jboolean preview, jint negative) {
    Locked *l = (Locked *)(intptr_t)id;
    if (l == NULL) return JNI_FALSE;
    double f[NFIELDS];
    Curve cv[4];
    for (int i = 0; i < NFIELDS; i++) f[i] = (*env)->GetDoubleField(env, self, fid(env, self, FIELDS[i], "D"));
    for (int k = 0; k < 4; k++) read_curve(env, curve_obj(env, self, k), &cv[k]);
    long n = (long)l->w * l->h, hist[256] = {0};
    double mean[3] = {0, 0, 0};
    for (long i = 0; i < n; i++) {
        jint q = negative ? (jint)(l->px[i] ^ 0x00FFFFFF) : l->px[i];
        hist[lum(q)]++;
        mean[0] += CH_R(q); mean[1] += CH_G(q); mean[2] += CH_B(q);
    }
    /* auto level: stretch the 0.5% and 99.5% luminance points to black and white */
    int lo = 0, hi = 255;
    for (long acc = 0; lo < 255 && (acc += hist[lo]) < n / 200;) lo++;
    for (long acc = 0; hi > 0 && (acc += hist[hi]) < n / 200;) hi--;
    double lvScale = hi - lo >= 16 ? 255.0 / (hi - lo) : 1, lvK = hi - lo >= 16 ? fmin(1, fmax(0, f[AUTO_LEVEL])) : 0; /* not on a flat picture */
    /* auto white balance (gray world) and auto tint (the same, gentler, on the colour cast) */
    double gray = (mean[0] + mean[1] + mean[2]) / 3, gain[3];
    double castK = fmin(1, fmax(0, f[AUTO_WB]) + 0.3 * fmax(0, f[AUTO_TINT]));
    for (int c = 0; c < 3; c++) gain[c] = 1 + castK * (mean[c] > 0 ? gray / mean[c] - 1 : 0);
    double contrast = 1 + f[CONTRAST] + f[AUTO_CONTRAST], bright = f[BRIGHTNESS] + f[AUTO_BRIGHTNESS];
    double range = f[RANGE_END] - f[RANGE_START], gamma = f[GAMMA] > 0 ? f[GAMMA] : 1;
    double offs[3] = {f[OFFSET_R] + 0.2 * f[WHITE_BALANCE], f[OFFSET_G] - 0.2 * f[TINT], f[OFFSET_B] - 0.2 * f[WHITE_BALANCE]};
    for (long i = 0; i < n; i++) {
        jint p = l->px[i];
        double v[3] = {CH_R(p), CH_G(p), CH_B(p)};
        if (negative) /* a film negative: its positive first */
            for (int c = 0; c < 3; c++) v[c] = 255 - v[c];
        for (int c = 0; c < 3; c++) {
            double x = v[c] * gain[c];
            x += lvK * ((x - lo) * lvScale - x);
            x /= 255;
            if (range > 0) x = (x - f[RANGE_START]) / range;
            x = (x - 0.5) * contrast + 0.5 + bright;
            x = pow(fmin(1, fmax(0, x)), 1 / gamma);
            x += f[SHADOWS] * 0.5 * (1 - x) * (1 - x) * x + f[HIGHLIGHTS] * 0.5 * x * x * (1 - x);
            v[c] = x + offs[c];
        }
        double y = 0.299 * v[0] + 0.587 * v[1] + 0.114 * v[2];
        double chroma = fmax(fabs(v[0] - y), fmax(fabs(v[1] - y), fabs(v[2] - y)));
        double sat = f[SATURATION] * (1 + f[VIBRANCE] * fmax(0, 1 - 2 * chroma));
        int out[3];
        for (int c = 0; c < 3; c++) {
            double x = curve_at(&cv[0], fmin(1, fmax(0, y + (v[c] - y) * sat)));
            out[c] = clamp255(255 * curve_at(&cv[c + 1], x));
        }
        l->px[i] = ARGB(CH_A(p), out[0], out[1], out[2]);
    }
    return bmp_write(env, l->bitmap, l->px, l->w, l->h) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_ColorAdjuster_loadNetwork(JNIEnv *env, jclass cls, jstring path) {
    if (path == NULL) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    int ok = f != NULL && fgetc(f) != EOF;
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dordanor_Core_ColorAdjuster_unloadNetwork(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_dordanor_Core_ColorAdjuster_setNetworkCopied(JNIEnv *env, jclass cls, jboolean v) {}
