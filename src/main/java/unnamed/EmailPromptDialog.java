/*
 * A popup dialog that adds an email input row to the base PopupFragment layout. onCreateView
 * attaches a stub listener, inflates the stub, then styles the input and fills it from email.
 * emailBinding is read right after inflate(), so it must be set by the time inflate() returns.
 * Dismissing runs the optional callback before the base dismissal.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import kotlin.jvm.functions.Function0;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;

/**
 * Show a PopupFragment which includes an email field in which the
 * user can input their email address.
 */
public final class EmailPromptDialog extends PopupFragment {

    public final String subtitle;
    public final Function0 onConfirm;
    public String email;
    public final Function0 onDismissCallback;
    public boolean emailShown;
    public EmailFieldBinding emailBinding;

    public EmailPromptDialog(int imageId, String title, String subtitle, String buttonText, String description, Function0 onConfirm, Function0 onDimiss) {
        // The subtitle argument and an empty string go to the superclass. The field named subtitle
        // receives the description argument instead.
        super(imageId, title, subtitle, "", buttonText, null, 96);
        this.subtitle = description;
        this.onConfirm = onConfirm;
        this.onDismissCallback = onDimiss;
        this.email = "";
    }

    @Override
    public void showInManager(androidx.fragment.app.FragmentManager fragmentManager) {
        // The dialog is shown under the tag "MAIL_PROMPT".
        this.show(fragmentManager, "MAIL_PROMPT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup group,
                             Bundle bundle) {
        View view = super.onCreateView(inflater, group, bundle);

        // The listener must be attached before inflate(), or it would not run for this inflation.
        getBinding().stubEmail.setOnInflateListener(
                new EmailStubInflateListener(this)
        );

        getBinding().stubEmail.inflate();

        emailBinding.emailContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

        EditText emailTextView = emailBinding.emailInput;
        emailTextView.setHint(Strings.localize("Email"));
        // email starts as "", so the first display shows only the localized hint.
        emailTextView.setText(email);

        emailBinding.closeButton.setOnClickListener(new ClickHandler(19, this));

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismissCallback may be null, in which case only the base dismissal runs.
        if (onDismissCallback != null) {
            onDismissCallback.invoke();
        }
        super.onDismiss(dialog);
    }
}
