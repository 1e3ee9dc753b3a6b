package unnamed;

/**
 * A login listener by kind. Kind 13: the Google sign-in started from the onboarding intro; once
 * signed in, the onboarding goes on to its next step.
 */
public final class AppComponentHolder implements BundleLoginListener {
    public final int kind;
    public final Object target;

    public AppComponentHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLoginSuccess() {
        if (kind == 13) {
            ((OnboardingFragment) target).finishOnboarding();
        }
    }

    @Override
    public final void onLoginFailure() {
    }

    @Override
    public final void onCancelled() {
    }
}
