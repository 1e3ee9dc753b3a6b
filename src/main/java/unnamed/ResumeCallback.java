package unnamed;

/**
 * Owner of a camera shot session (ShotSession): told on the main thread that the session has
 * ended after its last detection.
 */
public interface ResumeCallback {
    void onResume();
}
