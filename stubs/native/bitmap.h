/* Stand-in helper: reads and writes android.graphics.Bitmap pixels through the Bitmap's own Java
 * methods (getPixels/setPixels), as there is no libjnigraphics under Robolectric. Pixels are
 * 0xAARRGGBB ints. */
#ifndef STANDIN_BITMAP_H
#define STANDIN_BITMAP_H

#include <jni.h>
#include <stdlib.h>

#define CH_A(p) (((unsigned)(p) >> 24) & 255)
#define CH_R(p) (((unsigned)(p) >> 16) & 255)
#define CH_G(p) (((unsigned)(p) >> 8) & 255)
#define CH_B(p) ((unsigned)(p) & 255)
#define ARGB(a, r, g, b) ((jint)(((unsigned)(a) << 24) | ((unsigned)(r) << 16) | ((unsigned)(g) << 8) | (unsigned)(b)))

static inline int clamp255(double v) { return v < 0 ? 0 : v > 255 ? 255 : (int)(v + 0.5); }

static inline int lum(jint p) { return (CH_R(p) * 299 + CH_G(p) * 587 + CH_B(p) * 114) / 1000; }

/* The bitmap's width and height; 0 when it is null or a call throws (the exception is cleared). */
static void bmp_size(JNIEnv *env, jobject bmp, int *w, int *h) {
    *w = *h = 0;
    if (bmp == NULL) return;
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); *w = *h = 0; }
}

/* A malloc'ed copy of the pixels, or NULL (recycled bitmap, no memory ...). */
static jint *bmp_read(JNIEnv *env, jobject bmp, int *w, int *h) {
    bmp_size(env, bmp, w, h);
    if (*w <= 0 || *h <= 0) return NULL;
    jint n = *w * *h;
    jintArray arr = (*env)->NewIntArray(env, n);
    if (arr == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), arr, 0, *w, 0, 0, *w, *h);
    jint *px = NULL;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    else if ((px = malloc(sizeof(jint) * (size_t)n)) != NULL) (*env)->GetIntArrayRegion(env, arr, 0, n, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes w*h pixels back; returns 0 when the bitmap refuses them (immutable, recycled). */
static int bmp_write(JNIEnv *env, jobject bmp, const jint *px, int w, int h) {
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL) { (*env)->ExceptionClear(env); return 0; }
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
    return 1;
}

#endif
