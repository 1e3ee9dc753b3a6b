/*
 * Builds the 24x24 filled search icon as an ImageVector on the first call to getSearch and keeps
 * it in searchIcon, so later calls return the same instance. The single path draws a ring around
 * (9.5, 9.5) with an outer radius of 6.5 and an inner radius of 4.5, plus a handle running to the
 * lower right corner. It is filled with the default solid color.
 */
package unnamed;

public abstract class SearchIcons {

    public static ImageVector searchIcon;
    public static int sCount;
    public static boolean initialized;
    public static final Object LOCK;

    static {
        LOCK = new Object();
    }

    public static final ImageVector getSearch() {
        ImageVector imageVector = SearchIcons.searchIcon;
        if (imageVector != null) {
            return imageVector;
        }
        // The viewport and the default size are both 24 by 24, so path units equal the icon's own
        // units.
        VectorBuilder vectorBuilder = new VectorBuilder("Filled.Search", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
        int fillType = VectorDefaults.fillType;
        SolidColorBrush solidColorBrush = new SolidColorBrush(Colors.defaultColor);
        PathBuilder pathBuilder = new PathBuilder(0);
        // Traces the outer outline, starting at the joint of lens and handle and running
        // counter-clockwise around the ring from (16, 9.5) to (9.5, 3), (3, 9.5) and (9.5, 16)
        // before running down the handle.
        pathBuilder.moveTo(15.5f, 14.0f);
        pathBuilder.horizontalLineToRelative(-0.79f);
        pathBuilder.lineToRelative(-0.28f, -0.27f);
        pathBuilder.curveTo(15.41f, 12.59f, 16.0f, 11.11f, 16.0f, 9.5f);
        pathBuilder.curveTo(16.0f, 5.91f, 13.09f, 3.0f, 9.5f, 3.0f);
        pathBuilder.reflectiveCurveTo(3.0f, 5.91f, 3.0f, 9.5f);
        pathBuilder.reflectiveCurveTo(5.91f, 16.0f, 9.5f, 16.0f);
        pathBuilder.curveToRelative(1.61f, 0.0f, 3.09f, -0.59f, 4.23f, -1.57f);
        pathBuilder.lineToRelative(0.27f, 0.28f);
        pathBuilder.verticalLineToRelative(0.79f);
        pathBuilder.lineToRelative(5.0f, 4.99f);
        pathBuilder.lineTo(20.49f, 19.0f);
        pathBuilder.lineToRelative(-4.99f, -5.0f);
        pathBuilder.close();
        // The inner circle is traced clockwise, opposite to the outer ring, so the lens stays
        // hollow under either fill rule.
        pathBuilder.moveTo(9.5f, 14.0f);
        pathBuilder.curveTo(7.01f, 14.0f, 5.0f, 11.99f, 5.0f, 9.5f);
        pathBuilder.reflectiveCurveTo(7.01f, 5.0f, 9.5f, 5.0f);
        pathBuilder.reflectiveCurveTo(14.0f, 7.01f, 14.0f, 9.5f);
        pathBuilder.reflectiveCurveTo(11.99f, 14.0f, 9.5f, 14.0f);
        pathBuilder.close();
        VectorBuilder.addPath(vectorBuilder, pathBuilder.nodes, solidColorBrush);
        // The icon is cached before being returned, so the path is built again only if searchIcon
        // is cleared.
        return SearchIcons.searchIcon = vectorBuilder.build();
    }
}
