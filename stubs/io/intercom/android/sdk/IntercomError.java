// Stand-in for the support-chat SDK's error value.
package io.intercom.android.sdk;

public final class IntercomError {
    public final int errorCode;
    public final String errorMessage;

    public IntercomError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
