package unnamed;

/**
 * A result callback, by kind. 10: the albums are loaded: sync them all with the server
 * (owner = CloudUploader) on the background pool, then complete the SyncFuture (payload).
 */
public final class ClientKey extends ResultCallback {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ClientKey(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onResult(Object result) {
        switch (kind) {
            default: {
                CloudUploader uploader = (CloudUploader) owner;
                SyncFuture future = (SyncFuture) payload;
                BackgroundExecutors.executor.execute(() -> {
                    uploader.syncAllFiles();
                    future.complete(0, 1, null, null);
                });
            }
        }
    }
}
