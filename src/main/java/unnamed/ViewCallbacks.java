/*
 * Contract for a view that takes a lifecycle callback and a listener and can be told it was
 * dismissed.
 */
package unnamed;

public interface ViewCallbacks {
    void setCallback(LifecycleCallback lifecycleCallback);

    void onDismiss();

    void setListener(ViewListener listener);
}
