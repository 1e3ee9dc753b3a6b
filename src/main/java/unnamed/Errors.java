package unnamed;

/**
 * The throw helpers of Logger2 under the name some callers use.
 */
public final class Errors extends Logger2 {
}
