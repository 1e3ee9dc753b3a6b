/*
 * Callback interface receiving one gp2 response per call.
 */
package unnamed;

public interface ResultListener {
    void onResult(gp2 response);
}
