/*
 * Two alignment choices: aligned to the left or centered.
 */
package unnamed;

public enum FormAlignment {
    ALIGN_TO_LEFT,
    ALIGN_TO_CENTER
}
