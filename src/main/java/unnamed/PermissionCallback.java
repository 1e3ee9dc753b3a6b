package unnamed;

/**
 * Asks for runtime permissions through a PermissionListenerHost and hears the answer.
 */
public interface PermissionCallback {
    String[] getRequiredPermissions();

    void onPermissionGranted();

    void onPermissionDenied();
}
