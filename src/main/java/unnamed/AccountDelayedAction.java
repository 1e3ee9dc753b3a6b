package unnamed;

import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

/**
 * Runs a second after a year-extension purchase closed the account view (DispatchRunnable3
 * kind 0): tells the user how long the plan now runs (no dates for a renewable plan, whose
 * message is empty), then hands a pending terms acceptance to the activity.
 */
public final class AccountDelayedAction implements Runnable {
    public final AccountView view;
    public final int years;
    public final String message;
    public final boolean acceptTermsPending;

    public AccountDelayedAction(AccountView view, int years, String message, boolean acceptTermsPending) {
        this.view = view;
        this.years = years;
        this.message = message;
        this.acceptTermsPending = acceptTermsPending;
    }

    @Override
    public final void run() {
        String title = this.years == 1 ? StringsLocalizer.localize("You added a year to your Membership!")
                : String.format(StringsLocalizer.localize("You added %d years to your Membership!"), this.years);
        new PopupFragment(title, R.drawable.main_done, this.message, "Close").showInManager(this.view.fragmentManager);
        if (this.acceptTermsPending) {
            ((ColorizeMainActivity) this.view.getContext()).handleDeepLink("colorize://acceptterms");
        }
    }
}
