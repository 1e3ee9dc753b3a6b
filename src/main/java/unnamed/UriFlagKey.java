/*
 * Value key pairing a Uri with a boolean; equality needs the exact same class and equal parts, and
 * the hash combines both.
 */
package unnamed;

import android.net.Uri;

public final class UriFlagKey {
    public final boolean enabled;
    public final Uri uri;

    public UriFlagKey(boolean enabled, Uri uri) {
        this.uri = uri;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!UriFlagKey.class.equals(obj == null ? null : obj.getClass())) {
            return false;
        }
        UriFlagKey uriFlagKey = (UriFlagKey) obj;
        if (!this.uri.equals(uriFlagKey.uri) || this.enabled != uriFlagKey.enabled) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // uri must be non-null here and in equals; e.g. a uri hash of 1 with enabled true gives 1
        // * 31 + 1231 = 1262.
        return Boolean.hashCode(this.enabled) + (this.uri.hashCode() * 31);
    }
}
