/*
 * Runs after an email registration attempt, optionally dismissing the loading dialog first. A
 * non-OK status without skipPrompt runs onSkip when given, otherwise it replaces any MAIL_PROMPT
 * popup with a fresh confirmation popup. Every other case logs the registration when applicable
 * and runs onSuccess.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

/** Finishes the mail-registration step: shows the confirmation prompt or runs the matching callback. */
public final class MailPromptAction implements Runnable {

    public final boolean clearBackStack;
    public final FragmentActivity activity;
    public final EmailChangeResult registrationStatus;
    public final boolean skipPrompt;
    public final String email;
    public final String origin;
    public final String knownEmail;
    public final Runnable onSuccess;
    public final Runnable onSkip;

    public MailPromptAction(boolean clearBackStack, FragmentActivity activity, EmailChangeResult registrationStatus, boolean skipPrompt, String email, String origin, String knownEmail, Runnable onSuccess, Runnable onSkip) {
        this.clearBackStack = clearBackStack;
        this.activity = activity;
        this.registrationStatus = registrationStatus;
        this.skipPrompt = skipPrompt;
        this.email = email;
        this.origin = origin;
        this.knownEmail = knownEmail;
        this.onSuccess = onSuccess;
        this.onSkip = onSkip;
    }

    @Override
    public void run() {
        if (clearBackStack) {
            LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
        }

        // Example: status not OK and skipPrompt false takes this branch; status not OK with
        // skipPrompt true falls to the else and still runs onSuccess, without logging.
        if (registrationStatus != EmailChangeResult.OK && !skipPrompt) {
            if (onSkip != null) {
                onSkip.run();
            } else {
                BaseApplication.instance.getClass();
                // Removes an earlier popup with the same tag before the new one is shown.
                PopupFragment.dismissPopupByTag(activity.getSupportFragmentManager(), "MAIL_PROMPT");
                String title = "Great!";
                String description = "We\u2019ll email you special updates (only when it matters).";
                PopupFragment fragment = new PopupFragment(title, R.drawable.main_email, description, null);
                fragment.showInActivity(activity);
            }
        } else {
            if (registrationStatus == EmailChangeResult.OK && email != null) {
                try {
                    // Logged only when email differs from knownEmail, ignoring case.
                    if (origin != null && !email.equalsIgnoreCase(knownEmail)) {
                        EventLogger.logEvent("MAIL_REGISTERED", "Origin", origin);
                    }
                } catch (Exception e) {
                }
            }
            // onSuccess must be non-null whenever this branch runs, since it is called without a
            // check.
            onSuccess.run();
        }
    }
}
