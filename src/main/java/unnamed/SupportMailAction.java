/*
 * Runnable that logs the ACCOUNT_GOT_USER_MAIL_FROM_SUPPORT event only when fromSupport is false,
 * then calls PromptUtils' user login in every case.
 */
package unnamed;

public final class SupportMailAction implements Runnable {

    private final boolean fromSupport;

    public SupportMailAction(boolean fromSupport) {
        this.fromSupport = fromSupport;
    }

    public final void run() {

        if (!this.fromSupport) {
            EventLogger.logEvent("ACCOUNT_GOT_USER_MAIL_FROM_SUPPORT");
        }

        PromptUtils.loginIntercomUser();
    }
}
