package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The last onboarding page: the account screen in onboarding mode, opened on its "ONBOARD"
 * benefits (its skip and login actions end the onboarding).
 */
public final class OnboardingBenefitsFragment extends Fragment {
    public AccountView accountView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountView = new AccountView(requireActivity(), true, null);
        accountView.start("ONBOARD", true, false, null, false);
        return accountView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (accountView != null) {
            accountView.endBilling();
            accountView = null;
        }
    }
}
