/*
 * Runs one action of the form on the UI thread. For MAIL the address is checked and a loading
 * popup shown; a background thread then changes the stored mail only when it differs, ignoring
 * case. Only if that change reports OK does it ask whether the link was sent. The outcome is
 * posted back to the form's view, where the loading popup goes and an error, a mail-conflict
 * message or a success popup is shown.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

/**
 * Actions of the computer-access form: MAIL sends a sign-in link to the typed address (saved as
 * the user's mail first), QR closes the form and opens the QR reader with the same callback, any
 * other action closes the form.
 */
public final class ComputerAccessFormListener implements AfterDismissCallback {
    public final ComputerAccessFragment fragment;

    public ComputerAccessFormListener(ComputerAccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(String action) {
        final FragmentActivity activity = fragment.requireActivity();
        if (action.equalsIgnoreCase("MAIL")) {
            // The form is read as the first child of the fragment's container view, and its MAIL
            // field supplies the address.
            final FormLayout form = (FormLayout) ((ViewGroup) fragment.requireView().findViewById(R.id.container)).getChildAt(0);
            final String mail = form.getFieldValue("MAIL");
            // A null or badly formed address stops here, before any network call, and the form
            // stays open so it can be corrected.
            if (mail == null || !AccountView.isValidEmail(mail)) {
                PopupFragment.showErrorDialog(activity, "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
                return;
            }
            LoadingDialogFragment.showLoading(activity.getSupportFragmentManager());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starting at OK lets an unchanged address go straight to sending the link.
                    EmailChangeResult changed = EmailChangeResult.OK;
                    boolean sent = false;
                    String error = null;
                    try {
                        if (!mail.equalsIgnoreCase(CloudUploader.getUserMail())) {
                            changed = CloudUploader.instance.changeMail(mail);
                        }
                        if (changed == EmailChangeResult.OK) {
                            sent = (Boolean) new ValueSupplier2(0).get();
                        }
                    } catch (Exception e) {
                        // Any exception, whether from the mail change or the send, becomes the
                        // message shown later, with toString used when the exception has no
                        // message.
                        error = e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                    // These are copied into final locals so the runnable posted to the UI thread
                    // can capture them.
                    final EmailChangeResult result = changed;
                    final String failure = error;
                    final boolean success = sent;
                    form.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
                            // The checks run in a fixed order: an exception first, then a mail
                            // conflict, and only after both is the form closed.
                            if (failure != null) {
                                PopupFragment.showErrorDialog(activity, failure);
                                return;
                            }
                            if (result != EmailChangeResult.OK) {
                                // The address belongs to another account: the form stays open for
                                // another one.
                                EventLogger.logEvent("SENDTODESKTOP_MAIL_BELONGS_TO_OTHER_APP");
                                PopupFragment.showErrorDialog(activity, "It looks like this email address is already associated with another app by Dordanor. Try another email address or contact Support.");
                                return;
                            }
                            // Only an OK change reaches this line; if the send returned false, the
                            // form closes with no popup.
                            fragment.dismissAllowingStateLoss();
                            if (success) {
                                String message = Strings.translate("Check your email from your computer - we’ve sent you a link to view your scanned photos on your computer.") + "<br><br>" + Strings.translate("Check your Spam folder in case you don’t see it in your inbox.");
                                EventLogger.logEvent("SENDTODESKTOP_SENT");
                                new PopupFragment(R.drawable.main_done, "Done!", message, null, "Close", null).showInManager(activity.getSupportFragmentManager());
                            }
                        }
                    });
                }
            }).start();
        } else if (action.equalsIgnoreCase("QR")) {
            fragment.dismissAllowingStateLoss();
            QrReaderDialog qrReaderDialog = new QrReaderDialog();
            // The QR reader gets the fragment's listener, so a scanned code goes to the same
            // callback the form was opened with.
            qrReaderDialog.barcodeScanner = fragment.listener;
            qrReaderDialog.show(activity.getSupportFragmentManager(), "QRReader");
        } else {
            fragment.dismissAllowingStateLoss();
        }
    }
}
