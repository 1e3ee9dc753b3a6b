package unnamed;

import android.view.View;

/**
 * Clicks that only need their kind: 2 the app title on the home screen's toolbar (logged);
 * 1 a tip that only keeps taps from reaching the views behind it.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 2:
                EventLogger.logEvent("APPTITLE_CLICKED");
                return;
            default:
        }
    }
}
