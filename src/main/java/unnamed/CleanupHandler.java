package unnamed;

/**
 * Told when a DrawableView lets go of the data of the image it showed.
 */
public interface CleanupHandler {
    void cleanup(Object data);
}
