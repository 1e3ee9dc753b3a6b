package unnamed;

public interface StartupInitializer {
    static boolean computeStarted() {
        // Reading the state forces its class to initialize.
        StartupState state = StartupState.INSTANCE;
        return true;
    }

    /**
     * Set when the interface's static fields are first initialized; the value is always true.
     */
    public static final boolean isMinSdk = computeStarted();
}
