/*
 * Constant design tokens: primary and on-primary color roles, on-surface as the default content
 * color, a full corner shape and an opacity of 1.0.
 */
package unnamed;

public abstract class DesignTokens {

    public static final ColorRole primaryColor = ColorRole.Primary;
    public static final CornerFamily cornerShape = CornerFamily.CornerFull;
    public static final ColorRole onSurfaceColor = ColorRole.OnSurface;
    /**
     * Shares the on-surface role rather than naming a separate value.
     */
    public static final ColorRole defaultContentColor = onSurfaceColor;
    public static final float opacity = 1.0F;
    public static final ColorRole onPrimaryColor = ColorRole.OnPrimary;

    static {
        TypographyRole bodyLarge = TypographyRole.BodyLarge;
    }
}
