/*
 * Two-state enum with constants MANUAL and INFERENCE; the constants carry no data or behaviour.
 */
package unnamed;

public enum InputMode {
   MANUAL,
   INFERENCE
}
