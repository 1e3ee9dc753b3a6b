package unnamed;

import com.dordanor.colorize.ColorizeApplication;

/**
 * Kind 28: colorizing was locked behind the account screen; once that screen is done the photo is
 * colorized. Moved unchanged from the merged dispatcher DispatchRunnable3 (which stays out), with
 * DialogState read as the colorize controller it is there.
 */
public final class ColorizeLoginTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ColorizeLoginTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 28: {
                ColorizeApplication.ColorizePostProcessor state = (ColorizeApplication.ColorizePostProcessor) this.first;
                QuadRecord quadRecord = (QuadRecord) this.second;
                state.applyRecord(quadRecord);
            }
            break;
        }
    }
}
