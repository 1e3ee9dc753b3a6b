package unnamed;

/**
 * A retry of the fancy capture animation, posted while a file it waits for is not written yet:
 * kinds 5 and 7 load the shot's thumbnail again, kind 6 its quads.
 */
public final class DelayedTask3 implements Runnable {
    public final int kind;
    public final FancyAnimationView view;
    public final String shotPath;
    public final boolean flag;

    public DelayedTask3(int kind, FancyAnimationView view, String shotPath, boolean flag) {
        this.kind = kind;
        this.view = view;
        this.shotPath = shotPath;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                view.loadQuads(shotPath);
                return;
            default:
                view.loadThumbnail(shotPath);
        }
    }
}
