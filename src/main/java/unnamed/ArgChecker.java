package unnamed;

/**
 * The throw helpers of ThrowHelpers under the name some callers use.
 */
public final class ArgChecker extends ThrowHelpers {
}
