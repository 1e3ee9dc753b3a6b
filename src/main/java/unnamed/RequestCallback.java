/*
 * Lifecycle callbacks for an image request, invoked on start, success, error or cancellation.
 */
package unnamed;

public interface RequestCallback {
    void onCancel(ImageRequest request);

    void onError(ImageRequest request, ErrorResult errorResult);

    void onStart(ImageRequest request);

    void onSuccess(ImageRequest request, Result result);
}
