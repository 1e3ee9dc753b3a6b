package unnamed;

/**
 * The stage a long photo job reports its progress for.
 */
public enum SaveState {
    DETECTION,
    CROPPING,
    SAVING
}
