/*
 * Shared retry policy built from 15, the standard rate curve and 2.
 */
package unnamed;

public abstract class RetryDefaults {
    public static final PolicySpec DEFAULT_RETRY_POLICY = new PolicySpec(15, RateCurves.standard, 2);
}
