package unnamed;

/**
 * Lifecycle stages, with a distinct state for a failed initialization.
 */
public enum InitializationState
{
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZING_ERROR,
    INITIALIZED,
    SHUTDOWN
}
