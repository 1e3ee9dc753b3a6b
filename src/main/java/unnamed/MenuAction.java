/*
 * Handles an action string from the help and support page's form. MOVIE and COUPON open a deep
 * link in the main activity, and SCANNING_TIPS shows the photo scanning tips; these three then
 * dismiss the side menu. MAIL, CHAT and MANAGE show a prompt and leave the menu open. Any other
 * string does nothing. Only target is read, so it must be a HelpSupportFragment that is still
 * attached, because requireActivity throws otherwise.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Core.AlgoUtils;

/**
 * Actions of a side-menu page's form. Kind 28: the help and support page.
 */
public final class MenuAction implements AfterDismissCallback {
    public final int kind;
    public final Object target;

    public MenuAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAction(String action) {
        HelpSupportFragment page = (HelpSupportFragment) this.target;
        FragmentActivity activity = page.requireActivity();
        // Actions match case-insensitively; only the ones that leave the menu close it.
        if (action.equalsIgnoreCase("MOVIE")) {
            // The deep link opens in the main activity before the menu is dismissed, and the
            // fragment's activity serves as the context.
            BaseApplication.instance.openMainActivity(activity, "colorize://demo", true);
            page.sideMenu.dismiss();
        } else if (action.equalsIgnoreCase("SCANNING_TIPS")) {
            new CameraTipsFragment(AlgoUtils.PROCESS_MODE.PHOTOS).show(activity.getSupportFragmentManager(), "CAMERA_TIPS");
            page.sideMenu.dismiss();
        } else if (action.equalsIgnoreCase("COUPON")) {
            BaseApplication.instance.openMainActivity(activity, "colorize://redeem", true);
            page.sideMenu.dismiss();
        } else if (action.equalsIgnoreCase("MAIL")) {
            // No dismiss follows here, so the menu stays open under the mail prompt.
            PromptUtils.sendSupportEmail(activity, false);
        } else if (action.equalsIgnoreCase("CHAT")) {
            PromptUtils.showContactUsPrompt(activity);
        } else if (action.equalsIgnoreCase("MANAGE")) {
            PromptUtils.showManageSubscription(activity);
        }
    }
}
