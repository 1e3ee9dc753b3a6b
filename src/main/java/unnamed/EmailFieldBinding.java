/*
 * bind finds the address field and the clear button inside an inflated row and keeps the row
 * itself as the container.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordanor.colorize.R;

/**
 * The e-mail row of EmailPromptDialog (R.layout.popup_email, inflated from the popup's
 * stub_email): its container, the address field and the clear button.
 */
public final class EmailFieldBinding {
    public final LinearLayout emailContainer;
    public final EditText emailInput;
    public final ImageView closeButton;

    public EmailFieldBinding(LinearLayout emailContainer, EditText emailInput, ImageView closeButton) {
        this.emailContainer = emailContainer;
        this.emailInput = emailInput;
        this.closeButton = closeButton;
    }

    public static EmailFieldBinding bind(View root) {
        EditText input = (EditText) root.findViewById(R.id.email);
        ImageView close = (ImageView) root.findViewById(R.id.close_button);
        // Both views are required. When either is missing, the message names one of them, checking
        // email first, and no partial binding is returned.
        if (input == null || close == null) {
            int missing = input == null ? R.id.email : R.id.close_button;
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(missing));
        }
        // The root is cast directly, so an inflated row whose root is not a LinearLayout throws
        // ClassCastException.
        return new EmailFieldBinding((LinearLayout) root, input, close);
    }
}
