/*
 * Enumerates five reveal animation choices; NONE is declared first, so its ordinal is 0.
 */
package unnamed;

public enum RevealAnimation {
    NONE,
    ELASTIC,
    FADE,
    CIRCULAR,
    OVERSHOOT
}
