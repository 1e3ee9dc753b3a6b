/*
 * Easing curves that map animation progress k, meant to run from 0 to 1, onto eased progress, each
 * given in double and float forms. The in-out variants join an accelerating half below 0.5 to a
 * mirrored, decelerating half above it, and the ease-out variants only slow down toward 1.
 */
package com.dordanor.Views;

public class TimingFunctions {

    /**
     * Below 0.5 the curve is 4k³, so 0.25 gives 0.0625; the upper half mirrors it, so 0.75 gives
     * (-0.25)(-0.5)(-0.5) + 1 = 0.9375.
     */
    public static double easeInOutCubic(double k) {
        return k < 0.5 ? 4 * k * k * k : (k - 1) * (2 * k - 2) * (2 * k - 2) + 1;
    }

    public static float easeInOutCubic(float k) {
        return k < 0.5f ? 4 * k * k * k : (k - 1) * (2 * k - 2) * (2 * k - 2) + 1;
    }

    /**
     * The upper half is 1 - 2(1-k)² in expanded form. Example: 0.75 gives (4 - 1.5)·0.75 - 1 =
     * 0.875.
     */
    public static double easeInOutQuad(double k) {
        if (k < 0.5) return 2 * k * k;
        return (4 - 2 * k) * k - 1;
    }
    public static float easeInOutQuad(float k) {
        if (k < 0.5f) return 2f * k * k;
        return (4f - 2f * k) * k - 1f;
    }

    /**
     * After k is shifted by -1, the upper half is 1 - 8(k-1)⁴. Example: 0.75 gives 1 -
     * 8·0.00390625 = 0.96875.
     */
    public static double easeInOutQuart(double k) {
        if (k < 0.5) return 8.0 * k * k * k * k;
        k -= 1;
        return (1 - 8.0 * k * k * k * k);
    }
    public static float easeInOutQuart(float k) {
        if (k < 0.5) return 8f * k * k * k * k;
        k -= 1;
        return (1 - 8f * k * k * k * k);
    }

    public static double easeInOutQuint(double k) {
        return k < 0.5 ? 16 * k * k * k * k * k : (16 * (k - 1) * (k - 1) * (k - 1) * (k - 1) * (k - 1) + 1);
    }
    public static float easeInOutQuint(float k) {
        return k < 0.5f ? 16f * k * k * k * k * k : (16f * (k - 1f) * (k - 1f) * (k - 1f) * (k - 1f) * (k - 1f) + 1f);
    }

    public static double easeOutCubic(double k) {
        return (k - 1) * (k - 1) * (k - 1) + 1;
    }
    public static float easeOutCubic(float k) {
        return (k - 1) * (k - 1) * (k - 1) + 1;
    }

    /**
     * -k(k-2) equals 1 - (1-k)², so 0.5 gives 0.75 and 1 gives exactly 1.
     */
    public static double easeOutQuad(double k) {
        return -k * (k - 2);
    }
    public static float easeOutQuad(float k) {
        return -k * (k - 2);
    }

    public static double easeOutQuart(double k) {
        return 1 - (k - 1) * (k - 1) * (k - 1) * (k - 1);
    }
    public static float easeOutQuart(float k) {
        return 1f - (k - 1f) * (k - 1f) * (k - 1f) * (k - 1f);
    }

    public static double easeOutQuint(double k) {
        return (k - 1) * (k - 1) * (k - 1) * (k - 1) * (k - 1) + 1;
    }
    public static float easeOutQuint(float k) {
        return (k - 1) * (k - 1) * (k - 1) * (k - 1) * (k - 1) + 1;
    }
}
