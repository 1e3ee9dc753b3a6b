/*
 * Value key built from a pair, whose equality and hash depend only on the pair's first element and
 * its Integer second element.
 */
package unnamed;

import java.util.Arrays;

public final class RequestKey {
    public final KeyParams key;
    public final Integer index;

    /**
     * The pair's elements are cast as the key is built, so a pair with other element types throws
     * ClassCastException here.
     */
    public RequestKey(ShareTarget activityTimerState) {
        this.key = (KeyParams) activityTimerState.first;
        this.index = (Integer) activityTimerState.second;
    }

    public final boolean equals(Object object) {
        if(object == this)
            return true;

        if(!(object instanceof RequestKey))
            return false;

        RequestKey sib = (RequestKey)object;
        // The two null-against-null checks always pass, so equality depends on key and index
        // alone.
        return ObjectsHelper.equal(this.key, sib.key)
            && ObjectsHelper.equal(this.index, sib.index)
            && ObjectsHelper.equal(null, null)
            && ObjectsHelper.equal(null, null);
    }

    public final int hashCode() {
        // The hash covers the same four slots that equals compares, so equal keys hash alike.
        return Arrays.hashCode(new Object[] { this.key, this.index, null, null });
    }
}
