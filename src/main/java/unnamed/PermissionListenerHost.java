package unnamed;

/**
 * Takes the callback of a permission request and asks for its permissions.
 */
public interface PermissionListenerHost {
    void setPermissionListener(PermissionCallback callback);
}
