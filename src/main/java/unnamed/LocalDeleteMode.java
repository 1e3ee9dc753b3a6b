package unnamed;

/**
 * What a sync download does with the local copy of a file the server also holds.
 */
public enum LocalDeleteMode {
    // Keep the local file.
    DELETE_LOCAL_NO,
    // Cloud-only mode: delete a local copy that matches the server's and is older than 3 hours.
    DELETE_LOCAL_ONLY_OLD
}
