/*
 * Acts as a Consumer of album names. Each name not in the deleted list is handed to the executor,
 * which runs uploader.syncAlbum on its own thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Queues the sync of a local album, unless the server marks it deleted.
 */
public final class LocalSyncChecker implements Consumer {
    public final CloudUploader uploader;
    public final List deleted;
    public final ExecutorService executor;

    public LocalSyncChecker(CloudUploader uploader, List deleted, ExecutorService executor) {
        this.uploader = uploader;
        this.deleted = deleted;
        this.executor = executor;
    }

    @Override
    public final void accept(Object album) {
        // contains compares by equals. The cast to String happens only inside the queued task.
        if (!deleted.contains(album)) {
            executor.execute(() -> uploader.syncAlbum((String) album));
        }
    }
}
