package unnamed;

/**
 * The throw helpers of Logger2 under the name some callers use.
 */
public final class ArgChecker extends Logger2 {
}
