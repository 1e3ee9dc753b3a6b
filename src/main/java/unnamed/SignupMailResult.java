package unnamed;

import android.app.Activity;

/**
 * The UI step of the signup e-mail (TaskRunner2 kind 2 posts it with the EmailChangeResult): the
 * case that DispatchTask kind 1 held, moved here when DispatchTask stayed out of the build. An
 * address taken with a password asks for the password; one taken without asks the user to try
 * another address.
 */
public final class SignupMailResult implements Runnable {
    public final int id;
    public final Object obj;
    public final Object state1;

    public SignupMailResult(int id, Object value, Object state) {
        this.id = id;
        this.obj = value;
        this.state1 = state;
    }

    @Override
    public final void run() {
        Object obj = this.obj;
        Object state1 = this.state1;
        switch (this.id) {
      case 1: {
        AccountView view = (AccountView) ((TaskRunner2) state1).target;
        view.hideDialogsIfNeeded();
        EmailChangeResult result = (EmailChangeResult) obj;
        if (result == EmailChangeResult.OK) {
          if (CloudUploader.isLoggedIn()) {
            view.advanceOnboarding();
          } else {
            view.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.FADE);
          }
        } else if (result == EmailChangeResult.MAIL_EXISTS_WITH_PASSWORD) {
          view.changeState(ScreenState.GIVE_PASSWORD, ScreenTransition.FADE);
        } else if (result == EmailChangeResult.MAIL_EXISTS_NO_PASSWORD) {
          // MAIL_EXISTS_NO_PASSWORD and MAIL_ASSOCIATED_WITH_FB log the same event and show the
          // same message. Any other result only hides the progress.
          EventLogger.logEvent("ACCOUNT_EMAIL_EXIST_NO_PASSWORD");
          PopupFragment.showErrorDialog((Activity) view.getContext(),
                  "It looks like this email address is already associated with another app by Acme Studio. Try another email address or contact support.");
        } else if (result == EmailChangeResult.MAIL_ASSOCIATED_WITH_FB) {
          EventLogger.logEvent("ACCOUNT_EMAIL_EXIST_NO_PASSWORD");
          PopupFragment.showErrorDialog((Activity) view.getContext(),
                  "It looks like this email address is already associated with another app by Acme Studio. Try another email address or contact support.");
        }
        return;
      }
      default:
        return;
        }
    }
}
