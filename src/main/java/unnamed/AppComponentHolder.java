package unnamed;

/**
 * A callback by kind. Kind 13: the Google sign-in started from the onboarding intro; once signed
 * in, the onboarding goes on to its next step. Kind 2: the single-photo screen's download of the
 * shown photo ended; its loader (ThumbnailLoaderTask) may start another one when the photo is still
 * missing.
 */
public final class AppComponentHolder implements BundleLoginListener, DownloadCallback {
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

    @Override
    public final void onResult(String s3Key, boolean success) {
        if (kind == 2) {
            ((com.dordanor.SingleShot.ThumbnailLoaderTask) target).activity.isStopped = false;
        }
    }
}
