/*
 * Lists the numeric sign modes as plain constants, with no fields or behaviour.
 */
package unnamed;

public enum NumericSignMode {
    DEFAULT,
    SIGNED,
    FIXED
}
