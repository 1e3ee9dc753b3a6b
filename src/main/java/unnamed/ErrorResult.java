/*
 * Holds the result of a failed image request: the request, an optional drawable to show and the
 * throwable that caused the failure. Two results are equal only when all three fields match, and
 * the hash code is built from the same three fields.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult extends ImageResult {

    public final ImageRequest request;
    public final Drawable drawable;
    public final Throwable throwable;

    public ErrorResult(Drawable drawable, ImageRequest imageRequest, Throwable throwable) {
        this.drawable = drawable;
        this.request = imageRequest;
        this.throwable = throwable;
    }

    @Override

    public final Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public final ImageRequest getRequest() {
        return this.request;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult) obj;
        // The drawable and request are compared with Intrinsics.areEqual, which treats two nulls
        // as equal. The throwable is compared with equals on this side, so it must be non-null.
        return Intrinsics.areEqual(this.drawable, errorResult.drawable) && Intrinsics.areEqual(this.request, errorResult.request) && this.throwable.equals(errorResult.throwable);
    }


    @Override
    public final int hashCode() {
        Drawable drawable = this.drawable;
        // Computes (drawableHash * 31 + requestHash) * 31 + throwableHash, with a null drawable
        // counting as 0. For example, hashes 0, 5 and 7 give (0 + 5) * 31 + 7 = 162.
        return this.throwable.hashCode() + (((((drawable != null ? drawable.hashCode() : 0) * 31) + this.request.hashCode()) * 31));
    }
}
