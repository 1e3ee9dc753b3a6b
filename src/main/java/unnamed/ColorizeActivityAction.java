/*
 * Function0 that runs one of four actions on ColorizeMainActivity, chosen by kind: accepting the
 * terms, showing a "Great!" popup, sending a support email, or opening the store page for this
 * app's package.
 */
package unnamed;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

public final class ColorizeActivityAction implements Function0 {
    public final int kind;
    public final ColorizeMainActivity activity;

    public ColorizeActivityAction(ColorizeMainActivity colorizeMainActivity, int kind) {
        this.kind = kind;
        this.activity = colorizeMainActivity;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ColorizeMainActivity colorizeMainActivity = this.activity;
        switch (kind) {
            case 0:
                EventLogger.logEvent("ACCEPT_TERMS_OF_USE");
                // Handler() binds to the calling thread's looper; the IndexedRunnable runs one
                // second later, while termsPopupShown is cleared at once.
                new Handler().postDelayed(new IndexedRunnable(10), 1000L);
                colorizeMainActivity.termsPopupShown = false;
                return unit;
            case 1:
                PopupDialogFragment popupDialogFragment = new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Great!");
                FragmentManager supportFragmentManager = colorizeMainActivity.getSupportFragmentManager();
                popupDialogFragment.show(supportFragmentManager, "POPUP");
                return unit;
            case 2:
                PromptUtils.sendSupportEmail(colorizeMainActivity, false);
                return unit;
            // Covers kind 3 and any other value not matched above.
            default:
                AppUtils.openPlayStore(colorizeMainActivity, BaseApplication.instance.getPackageName());
                return null;
        }
    }
}
