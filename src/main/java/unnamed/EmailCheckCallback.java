package unnamed;

/**
 * The UI step of EmailCheckTask kind 0 (LOGIN_MAIL): an account with a password asks for it, an
 * account without one gets an e-mail code (BenefitsTask 0 sends it and opens the code screen),
 * and an unknown address is told so.
 */
public final class EmailCheckCallback implements Runnable {
    public final EmailCheckTask task;
    public final boolean hasUser;
    public final boolean hasPassword;

    public EmailCheckCallback(EmailCheckTask task, boolean hasUser, boolean hasPassword) {
        this.task = task;
        this.hasUser = hasUser;
        this.hasPassword = hasPassword;
    }

    @Override
    public final void run() {
        AccountView view = this.task.owner;
        view.hideDialogsIfNeeded();
        if (!this.hasUser) {
            EventLogger.logEvent("ACCOUNT_LOGIN_MAIL_NOT_FOUND");
            PopupFragment.showErrorDialog(view.activity, "We couldn\u2019t find an account with this email address.");
            return;
        }
        if (this.hasPassword) {
            view.changeState(ScreenState.GIVE_PASSWORD, ScreenTransition.FADE);
            return;
        }
        view.dismissDialogs();
        new Thread(new BenefitsTask(view, 0)).start();
    }
}
