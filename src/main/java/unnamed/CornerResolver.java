/*
 * Maps a CornerFamily to an OutlineFactory using the CornerTheme that the composer returns for
 * cornerKey. The plain sizes return the theme's matching shape directly. CornerFull and CornerNone
 * return shared constants instead of a theme shape. The Top and End variants copy a theme shape
 * with two of its corner arguments set to zero-size corners.
 */
package unnamed;

public abstract class CornerResolver {

    /**
     * Lookup key for the current CornerTheme, created in the static block around
     * CornerThemeDefaults.INSTANCE.
     */
    public static final ValueWrapper cornerKey;

    public static final OutlineFactory getCorner(CornerFamily cornerFamily, v21 composer) {
        OutlineFactory shape;
        f31 composerImpl = (f31) composer;
        // The theme is read before the switch, so it is fetched even for CornerFull and
        // CornerNone, which never use it.
        CornerTheme cornerTheme = (CornerTheme) composerImpl.j(cornerKey);
        switch (cornerFamily) {
            case CornerExtraSmall:
                shape = cornerTheme.extraSmall;
                break;
            case CornerSmall:
                shape = cornerTheme.small;
                break;
            case CornerMedium:
                shape = cornerTheme.medium;
                break;
            case CornerLarge:
                shape = cornerTheme.large;
                break;
            case CornerExtraLarge:
                shape = cornerTheme.extraLarge;
                break;
            case CornerFull:
                return CornerShapes.full;
            case CornerNone:
                return MathUtils.none;
            case CornerExtraSmallTop:
                CornerShape extraSmallShape = cornerTheme.extraSmall;
                FixedCornerSize cornerZero = new FixedCornerSize(0f);
                // Passes null for the first two corner arguments and zero sizes for the third and
                // fourth, with 3 as the last argument. ExtraLargeTop and LargeTop repeat the same
                // call shape.
                shape = CornerShape.copy(extraSmallShape, null, null, new FixedCornerSize(0f), cornerZero, 3);
                break;
            case CornerExtraLargeTop:
                CornerShape extraLargeShape = cornerTheme.extraLarge;
                FixedCornerSize cornerZero2 = new FixedCornerSize(0f);
                shape = CornerShape.copy(extraLargeShape, null, null, new FixedCornerSize(0f), cornerZero2, 3);
                break;
            case CornerLargeTop:
                CornerShape largeShape = cornerTheme.large;
                FixedCornerSize cornerZero3 = new FixedCornerSize(0f);
                shape = CornerShape.copy(largeShape, null, null, new FixedCornerSize(0f), cornerZero3, 3);
                break;
            case CornerLargeEnd:
                // Unlike the Top cases, the zero sizes go to the first and fourth corner
                // arguments, and the last argument is 6.
                shape = CornerShape.copy(cornerTheme.large, new FixedCornerSize(0f), null, null, new FixedCornerSize(0f), 6);
                break;
            default:
                // Any family not listed reaches ThrowHelpers.noBranchMatched; the null return
                // follows only if that call returns.
                ThrowHelpers.noBranchMatched();
                return null;
        }
        return shape;
    }

    static {
        CornerThemeDefaults defaultCorner = CornerThemeDefaults.INSTANCE;
        cornerKey = new ValueWrapper(defaultCorner);
    }
}
