/*
 * Defines three strictness levels, declared in order from LENIENT through LEGACY_STRICT to STRICT.
 */
package unnamed;

public enum Strictness {
  LENIENT,
  LEGACY_STRICT,
  STRICT,
}
