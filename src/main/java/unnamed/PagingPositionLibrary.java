package unnamed;

/**
 * The offset-mapping part of PagingPosition (a text-field library's position/index checks that
 * R8 merged into it; PositionAdjuster and Bounds exist nowhere in the tree). Nothing in the
 * program calls it; kept here unchanged, out of the build.
 */
public final class PagingPositionLibrary implements PositionAdjuster {
    public int length;
    public int position;

    @Override
    public int adjustPosition(final int w) {
        if (w >= 0 && w <= this.length) {
            Bounds.checkPosition(w, this.position, w);
        }
        return w;
    }

    @Override
    public int adjustIndex(final int x) {
        if (x >= 0 && x <= this.position) {
            Bounds.checkIndex(x, this.length, x);
        }
        return x;
    }
}
