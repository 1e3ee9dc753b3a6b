package unnamed;

/**
 * Told how far a long photo job got (detection, cropping, saving) and asked whether the user
 * cancelled it.
 */
public interface ProgressCallback {
    boolean isCancelled();

    void onProgress(SaveState state, float fraction);

    /**
     * The same as onProgress (the name some callers use).
     */
    default void report(SaveState state, float fraction) {
        onProgress(state, fraction);
    }
}
