// Stand-in for CameraX (androidx.camera:camera-core): a preferred aspect ratio and how to fall back from it.
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public static final int FALLBACK_RULE_NONE = 0;
    public static final int FALLBACK_RULE_AUTO = 1;
    /** 4:3 (AspectRatio.RATIO_4_3 = 0), else the closest. */
    public static final AspectRatioStrategy RATIO_4_3_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(0, FALLBACK_RULE_AUTO);

    private final int preferredAspectRatio;
    private final int fallbackRule;

    public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) {
        this.preferredAspectRatio = preferredAspectRatio;
        this.fallbackRule = fallbackRule;
    }

    public int getPreferredAspectRatio() {
        return preferredAspectRatio;
    }

    public int getFallbackRule() {
        return fallbackRule;
    }
}
