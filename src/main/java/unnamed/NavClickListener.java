package unnamed;

import android.view.View;

/**
 * Toolbar buttons of AccountView: kind 0 is "Ads are okay" on a benefits screen opened from a
 * locked action (the user goes on with the free version), kind 1 is "Skip" on the bundle login
 * screen.
 */
public final class NavClickListener implements View.OnClickListener {
    public final AccountView view;
    public final int kind;

    public NavClickListener(AccountView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        AccountView view = this.view;
        if (this.kind == 0) {
            EventLogger.logEvent("SUBSCRIBE_BENEFITS2_TAP_LATER", "Origin", view.origin);
            view.dismissAccount();
            return;
        }
        EventLogger.logEvent("BUNDLE_LOGIN_SKIP");
        view.dismissAccount();
        if (view.bundleLoginListener != null) {
            view.bundleLoginListener.onCancelled();
        }
    }
}
