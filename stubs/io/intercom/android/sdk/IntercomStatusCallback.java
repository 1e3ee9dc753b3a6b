// Stand-in for the support-chat SDK's status callback.
package io.intercom.android.sdk;

public interface IntercomStatusCallback {
    void onSuccess();

    void onFailure(IntercomError error);
}
