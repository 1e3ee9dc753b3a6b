/*
 * Value wrapper around a tag map whose equality, hash code and text all come from that map; EMPTY
 * wraps an empty map.
 */
package unnamed;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Tags {
    public static final Tags EMPTY = new Tags(MapsKt.emptyMap());
    public final Map tags;

    public Tags(Map map) {
        this.tags = map;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal to itself or to any Tags whose map is equal, compared null-tolerantly by
        // Intrinsics.areEqual.
        return this == other || ((other instanceof Tags) && Intrinsics.areEqual(this.tags, ((Tags) other).tags));
    }

    @Override
    public final int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public final String toString() {
        return "Tags(tags=" + this.tags + ')';
    }
}
