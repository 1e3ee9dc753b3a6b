/*
 * Callbacks for showing and hiding, plus success and error calls that each receive a
 * BackEventData.
 */
package unnamed;

public interface LoadListener {
    void onError(BackEventData data);

    void onHide();

    void onShow();

    void onSuccess(BackEventData data);
}
