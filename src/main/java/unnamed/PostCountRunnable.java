package unnamed;

import com.dd.plist.NSNumber;

/**
 * The UI step of AccountView.loadAccountInfo (BenefitsTask 3): stores the album and photo counts
 * that the profile page shows and, if the profile page is on screen, builds it again with them.
 */
public final class PostCountRunnable implements Runnable {
    public final BenefitsTask task;
    public final int albumsCount;
    public final int photosCount;

    public PostCountRunnable(BenefitsTask task, int albumsCount, int photosCount) {
        this.task = task;
        this.albumsCount = albumsCount;
        this.photosCount = photosCount;
    }

    @Override
    public final void run() {
        AccountView view = this.task.owner;
        view.accountStats.put("AlbumsCount", new NSNumber(this.albumsCount));
        view.accountStats.put("PhotosCount", new NSNumber(this.photosCount));
        view.accountLoading = false;
        if (view.state == ScreenState.SHOW_ACCOUNT && !view.transitioning) {
            view.changeState(ScreenState.SHOW_ACCOUNT, ScreenTransition.NONE);
        }
    }
}
