package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Queues the sync of an album that is on the server only.
 */
public final class RemoteOnlyDownloader implements Consumer {
    public final CloudUploader uploader;
    public final ExecutorService executor;

    public RemoteOnlyDownloader(CloudUploader uploader, ExecutorService executor) {
        this.uploader = uploader;
        this.executor = executor;
    }

    @Override
    public final void accept(Object album) {
        executor.execute(() -> uploader.syncAlbum((String) album));
    }
}
