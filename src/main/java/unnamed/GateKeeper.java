/*
 * Immutable pair of a name and a boolean flag with value semantics: two instances are equal only
 * when both the names and the flags match, and toString renders them as GateKeeper(name=...,
 * value=...).
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class GateKeeper
{
    public final String name;
    public final boolean value;
    
    public GateKeeper(final String name, final boolean value) {
        // Calling getClass() on a null name throws NullPointerException, so a constructed instance
        // never holds a null name and equals and hashCode can use it directly.
        name.getClass();
        this.name = name;
        this.value = value;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GateKeeper)) {
            return false;
        }
        final GateKeeper gateKeeper = (GateKeeper)o;
        return Intrinsics.areEqual(this.name, gateKeeper.name) && this.value == gateKeeper.value;
    }
    
    @Override
    public final int hashCode() {
        // The name hash is multiplied by 31 and 1 is added for true, 0 for false; a name hash of 2
        // with true gives 63.
        return this.name.hashCode() * 31 + (this.value ? 1 : 0);
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("GateKeeper(name=");
        sb.append(this.name);
        sb.append(", value=");
        return StringUtils.appendAndBuild(sb, this.value, ')');
    }
}
