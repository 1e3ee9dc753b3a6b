package unnamed;

/**
 * Runs on the requester's thread once a load ends. Kind 0: a thumbnail load for the album grid.
 */
public final class LoadResultDispatch implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean claimed;

    public LoadResultDispatch(int kind, Object first, Object second, boolean claimed) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.claimed = claimed;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                ImageLoadRequest request = (ImageLoadRequest) first;
                // A request dropped while it was loading has nobody waiting for it.
                if (!claimed) {
                    return;
                }
                request.adapter.onThumbLoaded(request);
            }
        }
    }
}
