package unnamed;

import java.util.function.Function;

/**
 * The time of the copy last synced under key, from the sync store; 0 when it never was.
 */
public final class PendingUploadLoader implements Function<Object, Object> {
    public final CloudUploader uploader;
    public final String key;

    public PendingUploadLoader(CloudUploader uploader, String key) {
        this.uploader = uploader;
        this.key = key;
    }

    @Override
    public final Object apply(Object ignored) {
        Long lastModified = uploader.syncStore.getLastModified(key);
        return lastModified == null ? 0L : lastModified;
    }
}
