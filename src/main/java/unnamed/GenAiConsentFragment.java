/*
 * Shows a dialog with generative AI terms and records whether the user accepts or declines.
 * onCreateView inflates the layout, requires each child view to exist, and builds a binding. It
 * then logs a show event, wires click listeners on the buttons, close icon and three text views,
 * adds a scroll listener and posts a task. submitConsent stores the choice in the "Cloud"
 * preferences and hands it to the parent fragment manager as a fragment result. After that the
 * dialog is dismissed. The binding exists only between onCreateView and onDestroyView.
 */
package unnamed;


import androidx.viewbinding.ViewBindings;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

public final class GenAiConsentFragment extends PopupDialogFragment {

    /**
     * Null before onCreateView and after onDestroyView, so methods that touch it must run only
     * while the view exists.
     */
    public LayoutBinding binding;

    /**
     * Records the choice only once the terms have been scrolled to the end.
     */
    public final void submitConsent(boolean accepted) {
        // canScrollVertically(1) is true while content remains below, so a press there only jumps
        // to the bottom and a second press is needed to submit.
        if (binding.scrollView.canScrollVertically(1)) {
            // We're not at the bottom of the list
            ((ScrollView) binding.scrollView).fullScroll(View.FOCUS_DOWN);
            return;
        }

        // The flag is stored under the same key later used for the fragment result.
        Prefs.get("Cloud").putBoolean("GenAIConsent", accepted);
        Prefs.get("Cloud").flush();

        // Only acceptance is logged; declining sends no event.
        if (accepted) {
            EventLogger.logEvent("GENAI_CONSENT_OK");
        }

        // The parent fragment manager delivers this bundle to whichever listener is registered for
        // the "GenAIConsent" request key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("GenAIConsent", accepted);
        FragmentManager fragmentManager = getParentFragmentManager();

        fragmentManager.setFragmentResult("GenAIConsent", bundle);

        dismiss();
    }


    /**
     * Only alpha changes, 1.0 or 0.5 for both buttons, so dimmed buttons still receive clicks.
     */
    public final void updateButtonsEnabled(boolean enabled) {
        // Set alpha of accept button
        binding.acceptButton.setAlpha(enabled ? 1.0f : 0.5f);

        // Set alpha of decline button
        binding.declineButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View v = inflater.inflate(R.layout.genai_terms, container, false);

        ActionButton acceptButton = (ActionButton) ViewBindings.findChildViewById(v, R.id.accept);
        // Each lookup stops early: the missing view's resource name goes to ThrowHelpers.fail and
        // null is returned, so no binding is built.
        if (acceptButton == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.accept)));
            return null;
        }

        LinearLayout buttonsContainer = (LinearLayout) ViewBindings.findChildViewById(v, R.id.buttons_container);
        if (buttonsContainer == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.buttons_container)));
            return null;
        }

        ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(v, R.id.close_icon);
        if (closeIcon == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.close_icon)));
            return null;
        }

        ActionButton declineButton = (ActionButton) ViewBindings.findChildViewById(v, R.id.decline);
        if (declineButton == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.decline)));
            return null;
        }

        LocalizedTextView noticeText = (LocalizedTextView) ViewBindings.findChildViewById(v, R.id.notice);
        if (noticeText == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.notice)));
            return null;
        }

        LocalizedTextView privacyText = (LocalizedTextView) ViewBindings.findChildViewById(v, R.id.privacy);
        if (privacyText == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.privacy)));
            return null;
        }

        LinearLayout scrollContent = (LinearLayout) ViewBindings.findChildViewById(v, R.id.scroll_content);
        if (scrollContent == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.scroll_content)));
            return null;
        }

        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(v, R.id.scroll_view);
        if (scrollView == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.scroll_view)));
            return null;
        }

        LocalizedTextView termsText = (LocalizedTextView) ViewBindings.findChildViewById(v, R.id.terms);
        if (termsText == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.terms)));
            return null;
        }

        FrameLayout toolbar = (FrameLayout) ViewBindings.findChildViewById(v, R.id.toolbar);
        if (toolbar == null) {
            ThrowHelpers.fail("Missing required view with ID: ".concat(v.getResources().getResourceName(R.id.toolbar)));
            return null;
        }

        // The root view must be a ConstraintLayout for this cast to succeed.
        binding = new LayoutBinding((ConstraintLayout) v, acceptButton, buttonsContainer, closeIcon, declineButton,
                noticeText, privacyText, scrollContent, scrollView, termsText, 1);

        EventLogger.logEvent("GENAI_SHOW_CONSENT");

        // The codes 0 to 5 passed to ConsentClickListener tell the six clickable views apart.
        binding.acceptButton.setOnClickListener(new ConsentClickListener(this, 0));

        binding.declineButton.setOnClickListener(new ConsentClickListener(this, 1));

        binding.closeIcon.setOnClickListener(new ConsentClickListener(this, 2));

        binding.terms.setOnClickListener(new ConsentClickListener(this, 3));

        binding.privacy.setOnClickListener(new ConsentClickListener(this, 4));

        binding.notice.setOnClickListener(new ConsentClickListener(this, 5));

        // Posting defers the task until the current main-thread message finishes, after the view
        // has been returned.
        binding.root.post(new TaskRunner4(4, this));

        binding.scrollView.setOnScrollChangeListener(new ScrollStateListener(1, this));

        return binding.root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
