package unnamed;


import kotlin.jvm.functions.Function0;
public final class RunnableAction implements Function0, Runnable {
    public final int kind;
    public final Runnable runnable;
    public final Object target;

    public RunnableAction(Runnable runnable, int i) {
        this.kind = i;
        this.runnable = runnable;
        this.target = null;
    }

    /**
     * The Runnable form: kind 17 refreshes the album view of an AlbumReceiver's fragment once the
     * camera is done, kind 18 lays out a SavePhotosDialog's grid once it shows.
     */
    public RunnableAction(int kind, Object target) {
        this.kind = kind;
        this.runnable = null;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.runnable.run();
                return kotlin.Unit.INSTANCE;
            default:
                this.runnable.run();
                return null;
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11:
                // An animation of an AnimationQueue (TaskRunnable4 2) starts on this thread.
                ((android.animation.Animator) this.target).start();
                return;
            case 17: {
                BaseAlbumFragment fragment = ((AlbumReceiver) this.target).fragment;
                if (fragment.albumView != null) {
                    fragment.albumView.refresh();
                }
                return;
            }
            default:
                ((SavePhotosDialog) this.target).gridView.reloadData();
        }
    }
}
