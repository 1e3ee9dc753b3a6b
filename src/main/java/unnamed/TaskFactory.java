/*
 * Creates a TaskHandle for a request at a given time; reset is optional and does nothing unless
 * overridden.
 */
package unnamed;

public interface TaskFactory {
    default void reset() {
    }

    TaskHandle create(TaskRequest request, long time);
}
