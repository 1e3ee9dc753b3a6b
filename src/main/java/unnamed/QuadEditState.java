package unnamed;

/** What the quad editor's last edit ended with, reported once its animation ends. */
public enum QuadEditState {
    NONE,
    QUAD_SAVED,
    QUAD_CANCELLED
}
