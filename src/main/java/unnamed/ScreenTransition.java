package unnamed;

/**
 * How AccountView.changeState replaces the current screen.
 */
public enum ScreenTransition {
    NONE,
    FADE,
    PUSH_IN,
    POP_OUT
}
