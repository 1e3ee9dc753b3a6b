/*
 * Wraps a non-empty id string and, on API 29 and later, a platform LocusId built from it.
 * Equality, hashing and toString use only the id.
 */
package unnamed;

import android.content.LocusId;
import android.os.Build;
import android.text.TextUtils;

public final class LocusIdCompat {

    public final String id;
    public final LocusId locusId;

    public LocusIdCompat(String id) {
        // TextUtils.isEmpty treats null like an empty string, so both are rejected before any
        // field is set.
        if (TextUtils.isEmpty(id)) {
            ArgChecker.illegalArgument("id cannot be empty");
            throw null;
        }
        this.id = id;
        if (Build.VERSION.SDK_INT >= 29) {
            this.locusId = PlatformCompat.newLocusId(id);
        } else {
            this.locusId = null;
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else {
            Class clazz = object.getClass();
            if (LocusIdCompat.class != clazz) {
                return false;
            }
            String otherId = ((LocusIdCompat) object).id;
            if (this.id == null) {
                return otherId == null;
            }
            return this.id.equals(otherId);
        }
    }

    @Override
    public final int hashCode() {
        return 31 + (this.id == null ? 0 : this.id.hashCode());
    }

    @Override
    public final String toString() {
        // Only the length is printed, so an id of "abc" gives LocusIdCompat[3_chars].
        String id = this.id.length() + "_chars";
        return "LocusIdCompat[" + id + "]";
    }
}
