/*
 * Provides the four edge values of insets, read on each call from an observable state that holds
 * an InsetValues. setRect swaps the whole value. Equality compares the current values, while the
 * hash and the name in the text form come from the tag.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RectBounds implements InsetsProvider {
    public final MutableValueState rectState;
    public final String tag;

    public RectBounds(InsetValues insets, String str) {
        this.tag = str;
        // The state starts with the given insets, and every getter reads through it.
        this.rectState = StateFactory.create(insets);
    }

    @Override
    public final int getTop(DensityScope density) {
        return getRect().top;
    }

    @Override
    public final int getRight(DensityScope density, LayoutDirectionMode layoutDirection) {
        return getRect().right;
    }

    @Override
    public final int getBottom(DensityScope density) {
        return getRect().bottom;
    }

    @Override
    public final int getLeft(DensityScope density, LayoutDirectionMode layoutDirection) {
        return getRect().left;
    }

    public final InsetValues getRect() {
        return (InsetValues) this.rectState.getValue();
    }

    /**
     * Two instances are equal when their current insets are equal, whatever their tags.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RectBounds)) {
            return false;
        }
        return Intrinsics.areEqual(getRect(), ((RectBounds) obj).getRect());
    }

    public final void setRect(InsetValues insets) {
        this.rectState.setValue(insets);
    }

    /**
     * The hash depends only on the tag, so it stays the same when setRect changes the insets.
     */
    @Override
    public final int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public final String toString() {
        // Each side is read separately from the state, in the order left, top, right, bottom.
        StringBuilder sb = new StringBuilder();
        sb.append(this.tag);
        sb.append("(left=");
        sb.append(getRect().left);
        sb.append(", top=");
        sb.append(getRect().top);
        sb.append(", right=");
        sb.append(getRect().right);
        sb.append(", bottom=");
        return TextFormatting.appendAndClose(sb, getRect().bottom, ')');
    }
}
