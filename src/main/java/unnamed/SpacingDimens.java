/*
 * Shared CornerSize constants, each a uniform value of 4, 8, 12, 16 or 28, built once when the
 * class loads.
 */
package unnamed;

public abstract class SpacingDimens {

    public static final CornerSize largeSpacing = CornerShapes.uniformFloat(28.0f);
    public static final CornerSize tinySpacing = CornerShapes.uniformFloat(4.0f);
    public static final CornerSize mediumSpacing = CornerShapes.uniformFloat(16.0f);
    public static final CornerSize smallMediumSpacing = CornerShapes.uniformFloat(12.0f);
    public static final CornerSize smallSpacing = CornerShapes.uniformFloat(8.0f);

}
