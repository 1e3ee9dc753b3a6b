package unnamed;

/**
 * Told when a VisibilityAwareImageView becomes visible or hidden.
 */
public interface VisibilityChangedListener {
    void onVisibilityChanged(int visibility);
}
