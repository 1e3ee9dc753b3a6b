package unnamed;

/**
 * Holds transform parameters.
 */
public final class TransformParams {
    public int mode;
    /** Scale factor (default 1.0) */
    public float scale = 1.0f;
    public float pivotX;
    public float pivotY;
    public boolean flipped;
    public float rotation;
    /**
     * Unlike scale, alpha starts at 0.
     */
    public float alpha;
}
