package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The onboarding state shared by the launcher and the onboarding pages (activity scope).
 * benefitsShown: whether the benefits page was reached; finished: set once when the pages close;
 * onBoardingShown: the pager was shown; demoMode: started as the camera demo, not the onboarding.
 */
public final class OnboardingViewModel extends ViewModel {
    public final MutableLiveData<Boolean> benefitsShown = new MutableLiveData<>();
    public final MutableLiveData<Boolean> finished = new MutableLiveData<>();
    public boolean onBoardingShown;
    public boolean demoMode;

    public final void close() {
        finished.setValue(Boolean.TRUE);
    }
}
