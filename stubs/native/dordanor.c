/* Stand-in for the app's "dordanor" library: FileUtils' file I/O done for real, and plain
 * deterministic answers computed from the picture where the app runs a trained network (photo
 * bounds, orientation, film/photo/slide, colorize, face sharpening). A "network" file loads when
 * it is readable and not empty. */
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include <sys/stat.h>
#include "bitmap.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------- FileUtils ---------- */

JNIEXPORT jbyteArray JNICALL Java_com_dordanor_Core_FileUtils_loadFile(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    struct stat st;
    if (f == NULL) return NULL;
    jbyteArray out = NULL;
    if (fstat(fileno(f), &st) == 0 && S_ISREG(st.st_mode)) {
        char *buf = malloc(st.st_size ? (size_t)st.st_size : 1);
        if (buf && fread(buf, 1, (size_t)st.st_size, f) == (size_t)st.st_size && (out = (*env)->NewByteArray(env, (jsize)st.st_size)))
            (*env)->SetByteArrayRegion(env, out, 0, (jsize)st.st_size, (jbyte *)buf);
        free(buf);
    }
    fclose(f);
    return out;
}

/* Writes a temporary sibling, then renames it over the path: returns the bytes written, -1 on
 * failure. */
JNIEXPORT jlong JNICALL Java_com_dordanor_Core_FileUtils_atomicWrite(JNIEnv *env, jclass cls, jbyteArray data, jstring jpath) {
    static int counter;
    if (data == NULL || jpath == NULL) return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char tmp[4096];
    pthread_mutex_lock(&lock);
    snprintf(tmp, sizeof tmp, "%s.%d.%d.tmp", path, (int)getpid(), counter++);
    pthread_mutex_unlock(&lock);
    jlong written = -1;
    FILE *f = fopen(tmp, "wb");
    if (f != NULL) {
        written = (jlong)fwrite(bytes, 1, (size_t)n, f);
        if (fflush(f) != 0 || fsync(fileno(f)) != 0) written = -1;
        if (fclose(f) != 0) written = -1;
        if (written < 0 || rename(tmp, path) != 0) { remove(tmp); written = -1; }
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return written;
}

JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_FileUtils_pathExists(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = access(path, F_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---------- networks ---------- */

static int net_file_ok(JNIEnv *env, jstring jpath) {
    struct stat st;
    if (jpath == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = access(path, R_OK) == 0 && stat(path, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok;
}

/* QuadsCNN keeps one loaded network a file name. */
static char quad_nets[16][128];

static int quad_net_index(const char *name) {
    for (int i = 0; i < 16; i++) if (strcmp(quad_nets[i], name) == 0) return i;
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_QuadsCNN_loadNetwork(JNIEnv *env, jclass cls, jstring jname, jstring jpath) {
    if (jname == NULL || !net_file_ok(env, jpath)) return JNI_FALSE;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    pthread_mutex_lock(&lock);
    int i = quad_net_index(name);
    if (i < 0 && (i = quad_net_index("")) >= 0) snprintf(quad_nets[i], sizeof quad_nets[i], "%s", name);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return i >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dordanor_Core_QuadsCNN_unloadNetwork(JNIEnv *env, jclass cls, jstring jname) {
    if (jname == NULL) return;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    pthread_mutex_lock(&lock);
    int i = name[0] ? quad_net_index(name) : -1;
    if (i >= 0) quad_nets[i][0] = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

typedef struct { long area; int x[4], y[4]; long key[4]; } Blob; /* corners TL, TR, BR, BL */

static int blob_order(const void *a, const void *b) {
    const Blob *p = a, *q = b;
    return p->y[0] / 50 != q->y[0] / 50 ? p->y[0] / 50 - q->y[0] / 50 : p->x[0] - q->x[0];
}

/* The photos in the frame: the picture is split into light and dark at Otsu's threshold; the
 * class that holds most of the frame's edge is the ground, and each connected patch of the other
 * class that covers at least 1% of the frame is a photo, its corners the patch's extreme points.
 * A frame without two clearly different tones gives none. */
JNIEXPORT jobjectArray JNICALL Java_com_dordanor_Core_QuadsCNN_detectQuads(JNIEnv *env, jclass cls, jstring jname, jobject image, jint negative, jint oneOnly) {
    jclass quadCls = (*env)->FindClass(env, "com/dordanor/Core/Quad");
    int loaded = 0, w, h;
    if (jname != NULL) {
        const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
        pthread_mutex_lock(&lock);
        loaded = name[0] && quad_net_index(name) >= 0;
        pthread_mutex_unlock(&lock);
        (*env)->ReleaseStringUTFChars(env, jname, name);
    }
    jint *px = loaded ? bmp_read(env, image, &w, &h) : NULL;
    if (px == NULL) return (*env)->NewObjectArray(env, 0, quadCls, NULL);
    long n = (long)w * h, hist[256] = {0};
    unsigned char *fg = malloc((size_t)n);
    int *stack = malloc(sizeof(int) * (size_t)n);
    for (long i = 0; i < n; i++) hist[lum(px[i])]++;
    /* Otsu */
    double sum = 0, sumB = 0, best = -1, m0 = 0, m1 = 0;
    long wB = 0;
    int t = 0;
    for (int i = 0; i < 256; i++) sum += (double)i * hist[i];
    for (int i = 0; i < 256; i++) {
        wB += hist[i];
        sumB += (double)i * hist[i];
        if (wB == 0 || wB == n) continue;
        double mB = sumB / wB, mF = (sum - sumB) / (n - wB), v = (double)wB * (n - wB) * (mB - mF) * (mB - mF);
        if (v > best) { best = v; t = i; m0 = mB; m1 = mF; }
    }
    long edge = 0, edgeLight = 0;
    for (int x = 0; x < w; x++) { edge += 2; edgeLight += (lum(px[x]) > t) + (lum(px[(long)(h - 1) * w + x]) > t); }
    for (int y = 0; y < h; y++) { edge += 2; edgeLight += (lum(px[(long)y * w]) > t) + (lum(px[(long)y * w + w - 1]) > t); }
    int lightPhotos = edgeLight * 2 < edge;
    for (long i = 0; i < n; i++) fg[i] = best >= 0 && m1 - m0 >= 32 && ((lum(px[i]) > t) == lightPhotos);
    Blob blobs[64];
    int nb = 0;
    for (long s = 0; s < n; s++) {
        if (!fg[s]) continue;
        Blob b = {0, {0}, {0}, {-1L << 40, -1L << 40, -1L << 40, -1L << 40}};
        long top = 0;
        stack[top++] = (int)s;
        fg[s] = 0;
        while (top > 0) {
            int i = stack[--top], x = i % w, y = i / w;
            long keys[4] = {-(x + y), x - y, x + y, y - x};
            int cx[4] = {x, x + 1, x + 1, x}, cy[4] = {y, y, y + 1, y + 1};
            for (int k = 0; k < 4; k++)
                if (keys[k] > b.key[k]) { b.key[k] = keys[k]; b.x[k] = cx[k]; b.y[k] = cy[k]; }
            b.area++;
            if (x > 0 && fg[i - 1]) { fg[i - 1] = 0; stack[top++] = i - 1; }
            if (x < w - 1 && fg[i + 1]) { fg[i + 1] = 0; stack[top++] = i + 1; }
            if (y > 0 && fg[i - w]) { fg[i - w] = 0; stack[top++] = i - w; }
            if (y < h - 1 && fg[i + w]) { fg[i + w] = 0; stack[top++] = i + w; }
        }
        if (b.area * 100 >= n && nb < 64) blobs[nb++] = b;
    }
    if (oneOnly && nb > 1) {
        for (int i = 1; i < nb; i++) if (blobs[i].area > blobs[0].area) blobs[0] = blobs[i];
        nb = 1;
    }
    qsort(blobs, (size_t)nb, sizeof(Blob), blob_order);
    jobjectArray out = (*env)->NewObjectArray(env, nb, quadCls, NULL);
    jmethodID ctor = (*env)->GetMethodID(env, quadCls, "<init>", "()V");
    static const char *fx[4] = {"x1", "x2", "x3", "x4"}, *fy[4] = {"y1", "y2", "y3", "y4"};
    for (int i = 0; i < nb; i++) {
        jobject q = (*env)->NewObject(env, quadCls, ctor);
        for (int k = 0; k < 4; k++) {
            (*env)->SetIntField(env, q, (*env)->GetFieldID(env, quadCls, fx[k], "I"), blobs[i].x[k]);
            (*env)->SetIntField(env, q, (*env)->GetFieldID(env, quadCls, fy[k], "I"), blobs[i].y[k]);
        }
        (*env)->SetObjectArrayElement(env, out, i, q);
        (*env)->DeleteLocalRef(env, q);
    }
    free(px);
    free(fg);
    free(stack);
    return out;
}

static int rotate_loaded, bakum_loaded, colorize_loaded, sharpy_loaded;
static int rotate_copied, bakum_copied, colorize_copied, sharpy_copied;

#define NETWORK_CALLS(Cls, flag, copied)                                                                          \
    JNIEXPORT void JNICALL Java_com_dordanor_Core_##Cls##_setNetworkCopied(JNIEnv *env, jclass c, jboolean v) { copied = v; } \
    JNIEXPORT jboolean JNICALL Java_com_dordanor_Core_##Cls##_loadNetwork(JNIEnv *env, jclass c, jstring path) {     \
        return (flag = net_file_ok(env, path)) ? JNI_TRUE : JNI_FALSE;                                            \
    }

NETWORK_CALLS(AutoRotateCNN, rotate_loaded, rotate_copied)
NETWORK_CALLS(BakumCNN, bakum_loaded, bakum_copied)
NETWORK_CALLS(ColorizeCNN, colorize_loaded, colorize_copied)
NETWORK_CALLS(Sharpy, sharpy_loaded, sharpy_copied)

JNIEXPORT void JNICALL Java_com_dordanor_Core_AutoRotateCNN_unloadNetwork(JNIEnv *env, jclass c) { rotate_loaded = 0; }
JNIEXPORT void JNICALL Java_com_dordanor_Core_ColorizeCNN_unloadNetwork(JNIEnv *env, jclass c) { colorize_loaded = 0; }

/* Mean luminance of the strip along each side (top, right, bottom, left). */
static void side_means(const jint *px, int w, int h, double m[4]) {
    long cnt[4] = {0};
    memset(m, 0, 4 * sizeof(double));
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int l = lum(px[(long)y * w + x]);
            if (y < h / 4) { m[0] += l; cnt[0]++; }
            if (x >= w - w / 4) { m[1] += l; cnt[1]++; }
            if (y >= h - h / 4) { m[2] += l; cnt[2]++; }
            if (x < w / 4) { m[3] += l; cnt[3]++; }
        }
    for (int k = 0; k < 4; k++) m[k] = cnt[k] ? m[k] / cnt[k] : 0;
}

/* The turn (counter-clockwise degrees) that brings the brightest side to the top, as light
 * (sky, lamps) is mostly above; 0 when no side is clearly brighter. */
JNIEXPORT jint JNICALL Java_com_dordanor_Core_AutoRotateCNN_detectOrientation(JNIEnv *env, jclass c, jobject thumb, jint isRgb) {
    int w, h;
    double m[4];
    jint *px = rotate_loaded ? bmp_read(env, thumb, &w, &h) : NULL;
    if (px == NULL) return 0;
    side_means(px, w, h, m);
    free(px);
    int best = 0;
    for (int k = 1; k < 4; k++) if (m[k] > m[best]) best = k;
    for (int k = 0; k < 4; k++) if (k != best && m[best] - m[k] < 16) return 0;
    return best * 90;
}

/* Film (1), photo (2) or slide (3), with a score each in out[0..2]: a colour negative carries an
 * orange mask (red well above blue); a slide is shot against a light, so the frame is mostly
 * bright; anything else is a photo. */
JNIEXPORT jint JNICALL Java_com_dordanor_Core_BakumCNN_runBakum(JNIEnv *env, jclass c, jobject photo, jfloatArray out) {
    int w, h;
    jint *px = bakum_loaded ? bmp_read(env, photo, &w, &h) : NULL;
    if (px == NULL) return 0;
    double r = 0, b = 0, l = 0, n = (double)w * h;
    for (long i = 0; i < (long)w * h; i++) { r += CH_R(px[i]); b += CH_B(px[i]); l += lum(px[i]); }
    free(px);
    r /= n * 255; b /= n * 255; l /= n * 255;
    double film = (r - b - 0.1) * 5, slide = (l - 0.6) * 5;
    film = film < 0 ? 0 : film > 1 ? 1 : film;
    slide = slide < 0 ? 0 : slide > 1 ? 1 : slide;
    slide *= 1 - film;
    double print = 1 - (film > slide ? film : slide), total = film + slide + print;
    float s[3] = {(float)(film / total), (float)(print / total), (float)(slide / total)};
    if (out != NULL && (*env)->GetArrayLength(env, out) >= 3) (*env)->SetFloatArrayRegion(env, out, 0, 3, s);
    return s[0] >= s[1] && s[0] >= s[2] ? 1 : s[2] > s[1] ? 3 : 2;
}

/* In place: each pixel takes a colour from its luminance (cool shadows, skin-toned mid-tones,
 * warm highlights). Returns 1 when the bitmap was colorized. */
JNIEXPORT jint JNICALL Java_com_dordanor_Core_ColorizeCNN_colorize(JNIEnv *env, jclass c, jobject bitmap) {
    static const double pal[3][3] = {{0.16, 0.18, 0.26}, {0.78, 0.58, 0.45}, {1.0, 0.97, 0.90}};
    int w, h;
    jint *px = bmp_read(env, bitmap, &w, &h);
    if (px == NULL) return 0;
    for (long i = 0; i < (long)w * h; i++) {
        double t = lum(px[i]) / 255.0, f = t < 0.5 ? t * 2 : (t - 0.5) * 2;
        const double *a = pal[t < 0.5 ? 0 : 1], *z = pal[t < 0.5 ? 1 : 2];
        double k = t < 0.5 ? t * 2 : 1;  /* keep the darkest pixels dark */
        px[i] = ARGB(CH_A(px[i]), clamp255(255 * k * (a[0] + (z[0] - a[0]) * f)), clamp255(255 * k * (a[1] + (z[1] - a[1]) * f)),
                     clamp255(255 * k * (a[2] + (z[2] - a[2]) * f)));
    }
    int ok = bmp_write(env, bitmap, px, w, h);
    free(px);
    return ok;
}

/* Sharpened pixels (pixel + strength% of its difference from the 3x3 mean) into dataBuffer, and
 * a full mask into maskBuffer. Returns 1 when done. */
JNIEXPORT jint JNICALL Java_com_dordanor_Core_Sharpy_runSharpy(JNIEnv *env, jclass c, jobject in, jintArray data, jintArray mask, jint strength) {
    int w, h;
    jint *px = sharpy_loaded ? bmp_read(env, in, &w, &h) : NULL;
    long n = (long)w * h;
    if (px == NULL || data == NULL || (*env)->GetArrayLength(env, data) < n) { free(px); return 0; }
    jint *out = malloc(sizeof(jint) * (size_t)n);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int v[3];
            for (int ch = 0; ch < 3; ch++) {
                double mean = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx < 0 ? 0 : x + dx >= w ? w - 1 : x + dx, yy = y + dy < 0 ? 0 : y + dy >= h ? h - 1 : y + dy;
                        mean += (px[(long)yy * w + xx] >> (16 - 8 * ch)) & 255;
                    }
                int p = (px[(long)y * w + x] >> (16 - 8 * ch)) & 255;
                v[ch] = clamp255(p + strength / 100.0 * (p - mean / 9));
            }
            out[(long)y * w + x] = ARGB(CH_A(px[(long)y * w + x]), v[0], v[1], v[2]);
        }
    (*env)->SetIntArrayRegion(env, data, 0, (jsize)n, out);
    if (mask != NULL && (*env)->GetArrayLength(env, mask) >= n) {
        for (long i = 0; i < n; i++) out[i] = 255;
        (*env)->SetIntArrayRegion(env, mask, 0, (jsize)n, out);
    }
    free(px);
    free(out);
    return 1;
}
