package unnamed;

import libcore.io.Memory;

/**
 * DEFAULT_VALUE is always 0. Loading this class fails if libcore's Memory cannot be resolved.
 */
public abstract class MemoryConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Refers to libcore's Memory class, which therefore has to be resolvable.
        Class<Memory> memoryClass = Memory.class;
    }
}
