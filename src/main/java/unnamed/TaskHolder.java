package unnamed;

/**
 * What the shot session's WorkerHandler (kind 0) works for: the session itself.
 */
public final class TaskHolder {
    public final Object controller;

    public TaskHolder(Object controller) {
        this.controller = controller;
    }
}
