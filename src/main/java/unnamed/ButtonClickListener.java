/*
 * Handles taps on a benefits screen, with the behaviour fixed by the action code given at
 * construction. Code 0 dismisses the screen once and may open a pricing dialog. Code 1 sends an
 * onboarding login request to the screen's origin. Any other code shows a localized error dialog.
 * All state it reads and writes lives on the BenefitScreen it was given, so listeners sharing one
 * screen see the same dismissed flag.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class ButtonClickListener
        implements View.OnClickListener {
    public final BenefitScreen fragmentHost;
    public final int action;

    public ButtonClickListener(BenefitScreen screen, int action) {
        this.action = action;
        this.fragmentHost = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentManager dialogContainer = fragmentHost.fragmentManager;
                // The dismissed flag lets this branch run at most once per screen; a second tap
                // finds it already set and does nothing.
                if (!fragmentHost.dismissed) {
                    fragmentHost.dismissed = true;
                    fragmentHost.postDelayed(new BenefitScreenTask(fragmentHost, 0), 200L);
                    // The purchase dialog opens only while a load is pending and no fragment
                    // tagged PURCHASE is already attached, so repeated taps cannot stack dialogs.
                    if (fragmentHost.loadPending && dialogContainer.findFragmentByTag("PURCHASE") == null) {
                        EventLogger.logEvent("SUBSCRIBE_BENEFITS2_PRICING_OPTIONS");
                        new PurchaseDialogFragment(fragmentHost.origin, fragmentHost.productDetails, fragmentHost.skuIndex, true)
                                .show(dialogContainer, "PURCHASE");
                    }
                }
                return;
            }
            case 1: {
                fragmentHost.origin.handleAction("DO_ONBOARD_LOGIN");
                return;
            }
            // Covers every code other than 0 and 1.
            default: {
                Context host = fragmentHost.getContext();
                PopupFragment.showErrorDialog((FragmentActivity) host,
                        Strings.localized("Unable to complete request, please try again later."));
                return;
            }
        }
    }
}
