/*
 * Four sides; their ordinals run from BOTTOM at 0 to RIGHT at 3.
 */
package unnamed;

public enum Edge {
    BOTTOM,
    TOP,
    LEFT,
    RIGHT
}
