package unnamed;

/**
 * A flag one thread sets for another.
 */
public final class BlockingResult {
    public volatile boolean success;
}
