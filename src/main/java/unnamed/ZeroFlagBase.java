/*
 * Passes 0 to BaseFlags, the same value as DEFAULT_FLAGS.
 */
package unnamed;

public abstract class ZeroFlagBase extends BaseFlags implements FlagsProvider{
    public static final int DEFAULT_FLAGS = 0;
    protected ZeroFlagBase() {
        super(0);
    }
}
