package unnamed;

/**
 * Told how a login started for a bundle (onboarding) ends.
 */
public interface BundleLoginListener {
    void onLoginSuccess();

    void onLoginFailure();

    void onCancelled();
}
