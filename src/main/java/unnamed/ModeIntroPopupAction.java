package unnamed;

import android.content.Context;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Buttons of a scan mode's intro popup: kind 0 opens the mode's scanning tips, kind 1 ("Don't
 * show this again") stops the popup for the mode.
 */
public final class ModeIntroPopupAction implements Function0 {
    public final ModeIntroPopupTask task;
    public final AlgoUtils.PROCESS_MODE mode;
    public final int kind;

    public ModeIntroPopupAction(ModeIntroPopupTask task, AlgoUtils.PROCESS_MODE mode, int kind) {
        this.task = task;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        CameraXActivity activity = task.activity;
        if (kind == 0) {
            new CameraTipsFragment(mode).show(activity.getSupportFragmentManager(), "CameraTutorial");
        } else {
            // A negative count suppresses the popup (see ModeIntroPopupTask).
            activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("PopupCount_Intro_" + mode, -1).apply();
        }
        return Unit.INSTANCE;
    }
}
