/* Stand-in for the "jpeg-turbo" library of com.dordanor.Core.TurboJpeg: JPEG files decoded into and
 * encoded from Bitmaps through the system's libturbojpeg. */
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include <turbojpeg.h>
#include "bitmap.h"

typedef struct { unsigned char *data; unsigned long size; } JpegFile;

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig);
}

static unsigned char *read_all(const char *path, unsigned long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = n > 0 ? malloc((size_t)n) : NULL;
    if (buf && fread(buf, 1, (size_t)n, f) != (size_t)n) { free(buf); buf = NULL; }
    fclose(f);
    *size = (unsigned long)n;
    return buf;
}

/* Reads the file and its header: sets mHandle, mWidth and mHeight. */
JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_TurboJpeg_open(JNIEnv *env, jobject self, jstring jpath) {
    if (jpath == NULL) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    JpegFile *jf = calloc(1, sizeof *jf);
    jf->data = read_all(path, &jf->size);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    int w = 0, h = 0, sub, cs;
    tjhandle tj = tjInitDecompress();
    int ok = jf->data && tjDecompressHeader3(tj, jf->data, jf->size, &w, &h, &sub, &cs) == 0 && w > 0 && h > 0;
    tjDestroy(tj);
    if (!ok) { free(jf->data); free(jf); return JNI_FALSE; }
    (*env)->SetLongField(env, self, field(env, self, "mHandle", "J"), (jlong)(intptr_t)jf);
    (*env)->SetIntField(env, self, field(env, self, "mWidth", "I"), w);
    (*env)->SetIntField(env, self, field(env, self, "mHeight", "I"), h);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordanor_Core_TurboJpeg_close(JNIEnv *env, jobject self) {
    jfieldID fh = field(env, self, "mHandle", "J");
    JpegFile *jf = (JpegFile *)(intptr_t)(*env)->GetLongField(env, self, fh);
    if (jf) { free(jf->data); free(jf); }
    (*env)->SetLongField(env, self, fh, 0);
}

JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_TurboJpeg_decodeNative(JNIEnv *env, jobject self, jobject output) {
    JpegFile *jf = (JpegFile *)(intptr_t)(*env)->GetLongField(env, self, field(env, self, "mHandle", "J"));
    int w, h;
    bmp_size(env, output, &w, &h);
    if (jf == NULL || w <= 0) return JNI_FALSE;
    unsigned char *rgb = malloc((size_t)w * h * 3);
    jint *px = malloc(sizeof(jint) * (size_t)w * h);
    tjhandle tj = tjInitDecompress();
    int ok = rgb && px && tjDecompress2(tj, jf->data, jf->size, rgb, w, 0, h, TJPF_RGB, 0) == 0;
    tjDestroy(tj);
    for (long i = 0; ok && i < (long)w * h; i++) px[i] = ARGB(255, rgb[3 * i], rgb[3 * i + 1], rgb[3 * i + 2]);
    ok = ok && bmp_write(env, output, px, w, h);
    free(rgb);
    free(px);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Encodes the bitmap at the given quality and replaces the file through a temporary sibling. */
JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_TurboJpeg_encodeFile(JNIEnv *env, jclass cls, jobject input, jstring jpath, jint quality) {
    int w, h;
    if (jpath == NULL) return JNI_FALSE;
    jint *px = bmp_read(env, input, &w, &h);
    if (px == NULL) return JNI_FALSE;
    unsigned char *rgb = malloc((size_t)w * h * 3), *jpeg = NULL;
    unsigned long size = 0;
    for (long i = 0; rgb && i < (long)w * h; i++) {
        rgb[3 * i] = CH_R(px[i]); rgb[3 * i + 1] = CH_G(px[i]); rgb[3 * i + 2] = CH_B(px[i]);
    }
    tjhandle tj = tjInitCompress();
    int ok = rgb && tjCompress2(tj, rgb, w, 0, h, TJPF_RGB, &jpeg, &size, TJSAMP_420, quality, 0) == 0;
    tjDestroy(tj);
    free(rgb);
    free(px);
    if (ok) {
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        char tmp[4096];
        snprintf(tmp, sizeof tmp, "%s.tjtmp", path);
        FILE *f = fopen(tmp, "wb");
        ok = f && fwrite(jpeg, 1, size, f) == size;
        if (f) ok = (fclose(f) == 0) && ok;
        ok = ok && rename(tmp, path) == 0;
        if (!ok) remove(tmp);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    }
    tjFree(jpeg);
    return ok ? JNI_TRUE : JNI_FALSE;
}
