/*
 * Decides whether a new view hint should replace the previous one for a given load direction.
 */
package unnamed;

public abstract class ItemChangeCheck {
    public static final boolean shouldUpdate(ViewHint hint, ViewHint previous, LoadDirection loadType) {
        if (previous == null) {
            return true;
        }
        if (previous instanceof InitialHint && hint instanceof AccessHint) {
            return true;
        }
        if (hint instanceof InitialHint && previous instanceof AccessHint) {
            return false;
        }
        if (hint.firstOffset != previous.firstOffset) {
            return true;
        }
        if (hint.lastOffset != previous.lastOffset) {
            return true;
        }
        // When the offsets match, it updates only if fewer items remain beyond. For example,
        // previous 5 and new 3 gives true.
        return previous.itemsBeyond(loadType) > hint.itemsBeyond(loadType);
    }
}
