/*
 * A two-valued setting with constants AUTO and EXPLICIT_ONLY; no behavior is attached here.
 */
package unnamed;

public enum ResolutionMode {
    AUTO,
    EXPLICIT_ONLY
}
