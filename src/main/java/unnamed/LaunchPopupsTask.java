package unnamed;

import com.dordanor.colorize.ColorizeMainActivity;

/**
 * A UI-thread step by kind. Kind 6: the account's credentials arrived (AnalyticsReceiver kind 4):
 * the launcher shows the launch popups it held back until the account was ready.
 */
public final class LaunchPopupsTask implements Runnable {
    public final int kind;
    public final Object target;

    public LaunchPopupsTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 6) {
            ((ColorizeMainActivity) ((AnalyticsReceiver) target).target).showLaunchPopups();
        }
    }
}
