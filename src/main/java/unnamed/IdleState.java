package unnamed;

/** The state of a face enhancement run that has not started. */
public final class IdleState {
    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {
    }
}
