/*
 * Lists four access outcomes, ordered from allowing to blocking all.
 */
package unnamed;

public enum  AccessDecision {
    ALLOW,
    INDECISIVE,
    BLOCK_INACCESSIBLE,
    BLOCK_ALL
}
