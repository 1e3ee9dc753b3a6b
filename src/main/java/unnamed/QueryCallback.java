package unnamed;

/**
 * Owner of a camera shot session (ShotSession): receives the session's progress messages on
 * the main thread.
 */
public interface QueryCallback {
    void onSearchQuery(String query);
}
