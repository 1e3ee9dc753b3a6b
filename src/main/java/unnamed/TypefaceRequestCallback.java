/*
 * Base for font requests: subclasses get a loaded font or a failure reason, and failures are
 * posted to the main thread.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public abstract class TypefaceRequestCallback {
    // Marker stored in value slots whose entries were removed
    public static final Object DELETED = new Object();

    public abstract void onFontRetrieved(Typeface typeface);

    public abstract void onFontRetrievalFailed(int i);

    public void notifyFailure(int reason) {
        // Posts to the main looper, so the failure is delivered on the main thread even when it is
        // reported from elsewhere.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(reason, 8, this));
    }

    public static final void compact(IntObjectSparseMap map) {
        int count = map.size;
        int[] iArr = map.keys;
        Object[] objArr = map.values;
        int i = 0;
        // Shifts the live entries left in place and keeps their order. For example, keys [1,2,3]
        // with values [a,DELETED,c] become keys starting [1,3], values [a,c,null] and size 2.
        // Vacated value slots are nulled, but leftover key slots are left as they are.
        for (int i2 = 0; i2 < count; i2++) {
            Object obj = objArr[i2];
            if (obj != DELETED) {
                if (i2 != i) {
                    iArr[i] = iArr[i2];
                    objArr[i] = obj;
                    objArr[i2] = null;
                }
                i++;
            }
        }
        map.hasGarbage = false;
        map.size = i;
    }
}
