package unnamed;

/**
 * Tally of a group of tasks: how many ended, and whether all of them succeeded.
 */
public final class CompletionCounter {
    public int count;
    public boolean success;
}
