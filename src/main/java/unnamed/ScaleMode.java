package unnamed;

/**
 * How a drawable is fitted into its bounds (UiUtils.layoutDrawable matches it by ordinal).
 */
public enum ScaleMode {
    Center, AspectFill, AspectFillTop, AspectFit, TopLeft, TopRight, BottomLeft, BottomRight, Fill
}
