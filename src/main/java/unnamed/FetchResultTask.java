package unnamed;

import java.util.Timer;

/**
 * Hands a place details fetch's outcome (1 success, 0 failure) back on the UI thread.
 */
public final class FetchResultTask implements Runnable {
    public final PlaceDetailsFetcher fetcher;
    public final Timer timer;
    public final int outcome;

    public FetchResultTask(PlaceDetailsFetcher fetcher, Timer timer, int outcome) {
        this.fetcher = fetcher;
        this.timer = timer;
        this.outcome = outcome;
    }

    @Override
    public final void run() {
        PlaceDetailsFetcher.onFetchFinished(this.fetcher, this.timer, this.outcome == 0);
    }
}
