package unnamed;

/**
 * Next step of the fancy capture animation: the following photo is shown (or the animation ends
 * after the last), kind 1 once a photo has moved to its place (target the view), kind 2 once its
 * enhanced crop was shown (target the ImageLoadTask).
 */
public final class FrameStepTask implements Runnable {
    public final int num;
    public final int kind;
    public final Object view;

    public FrameStepTask(int num, int kind, Object view) {
        this.num = num;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        FancyAnimationView animationView = kind == 2 ? (FancyAnimationView) ((ImageLoadTask) view).owner : (FancyAnimationView) view;
        animationView.showFrame(num + 1);
    }
}
