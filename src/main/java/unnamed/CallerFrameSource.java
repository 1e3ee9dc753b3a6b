/*
 * Declares one method that returns another source of the same type.
 */
package unnamed;

public interface CallerFrameSource {
    CallerFrameSource getCallerFrame();
}
