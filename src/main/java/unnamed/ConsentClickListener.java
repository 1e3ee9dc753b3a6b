package unnamed;

import android.view.View;

/**
 * Clicks in the AI consent form: 0 accept, 1 decline, 2 close, 3 the terms of use, 4 the privacy
 * policy, 5 the AI notice; the last three open their page in a popup.
 */
public final class ConsentClickListener implements View.OnClickListener {
    public final GenAiConsentFragment fragment;
    public final int code;

    public ConsentClickListener(GenAiConsentFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        GenAiConsentFragment fragment = this.fragment;
        switch (this.code) {
            case 0:
                fragment.submitConsent(true);
                return;
            case 1:
                fragment.submitConsent(false);
                return;
            case 2:
                fragment.dismiss();
                return;
            case 3:
                new TermsAndPrivacyDialog("https://app.example/terms-of-use").show(fragment.getChildFragmentManager(), "TERMS");
                return;
            case 4:
                new TermsAndPrivacyDialog("https://app.example/privacy-policy").show(fragment.getChildFragmentManager(), "TERMS");
                return;
            default:
                new TermsAndPrivacyDialog("https://app.example/genai-notice").show(fragment.getChildFragmentManager(), "TERMS");
                return;
        }
    }
}
