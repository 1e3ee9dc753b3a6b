package unnamed;

import java.util.TimerTask;

/**
 * A timer task whose kind picks what it does with its target. Kind 3: save a PrefsSection section.
 */
public final class IndexedTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public IndexedTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((PrefsSection) this.target).flush();
                return;
            default:
                return;
        }
    }
}
