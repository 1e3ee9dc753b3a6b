/*
 * Key type whose instances are all equal and share hash code 0, so any two SingletonKey objects
 * map to one entry.
 */
package unnamed;

public final class SingletonKey {
    public static final SingletonKey INSTANCE = new SingletonKey();

    static {
        ArrayUtils2.of(0);
        ArrayUtils2.of(1);
        ArrayUtils2.of(2);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SingletonKey;
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
