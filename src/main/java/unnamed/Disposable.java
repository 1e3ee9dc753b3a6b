package unnamed;

/**
 * Provides a simple mechanism of releasing resources.
 */
public interface Disposable {
    /**
     * Releases resources.
     */
    void dispose();
}
