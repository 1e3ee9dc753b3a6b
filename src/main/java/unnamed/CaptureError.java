/*
 * Pairs a capture request id with the ImageCaptureException it failed with, as a value type.
 * Equality, hashing and text all depend on both fields.
 */
package unnamed;

import androidx.camera.core.ImageCaptureException;

public final class CaptureError {
    public final int requestId;
    public final ImageCaptureException imageCaptureException;

    public CaptureError(int requestId, ImageCaptureException e) {
        this.requestId = requestId;
        this.imageCaptureException = e;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CaptureError)) return false;
        CaptureError other = (CaptureError) o;
        // Both fields must match. The exception must be non-null, since equals and hashCode both
        // call methods on it.
        return this.requestId == other.requestId && this.imageCaptureException.equals(other.imageCaptureException);
    }

    @Override
    public final int hashCode() {
        // The id is XORed with 1000003 and multiplied by it before the exception's hash is folded
        // in, and int overflow wraps silently.
        return ((this.requestId ^ 1000003) * 1000003) ^ this.imageCaptureException.hashCode();
    }

    @Override
    public final String toString() {
        return "CaptureError{requestId=" + this.requestId + ", imageCaptureException=" + this.imageCaptureException + "}";
    }
}
