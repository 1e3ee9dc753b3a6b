package unnamed;

/**
 * Next step of the fancy capture animation once a photo has moved to its place: kind 1 shows the
 * following photo (or ends the animation after the last).
 */
public final class FrameStepTask implements Runnable {
    public final int num;
    public final int kind;
    public final FancyAnimationView view;

    public FrameStepTask(int num, int kind, FancyAnimationView view) {
        this.num = num;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        view.showFrame(num + 1);
    }
}
