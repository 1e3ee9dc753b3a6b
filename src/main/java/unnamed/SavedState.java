/*
 * Holder for a title, a Bundle of extras and a set of tags, whose title comes in as a String and
 * is stored as a CharSequence.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;

public final class SavedState {
    public final CharSequence title;
    public final Bundle extras;
    public final HashSet tags;

    public SavedState(String title, Bundle extras, HashSet tags) {
        super();
        this.title = title;
        this.extras = extras;
        this.tags = tags;
    }
}
