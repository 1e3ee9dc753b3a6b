/*
 * Abstract put/get of objects at a long offset. Two shared implementations are created once, when
 * the class loads.
 */
package unnamed;

public abstract class MemoryAccessor {
    public static final ArrayMemoryAccessor primaryAccessor;
    public static final UnsafeMemoryAccessor fallbackAccessor;

    public abstract void putObject(long offset, Object target, Object source);

    public abstract void getObject(long offset, Object target);

    static {
        primaryAccessor = new ArrayMemoryAccessor();
        fallbackAccessor = new UnsafeMemoryAccessor();
    }
}
