/*
 * Adds nothing to InsetsImplBase. Both constructors pass a host, with either raw WindowInsets or
 * another wrapper, straight to the superclass.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsWrapper extends InsetsImplBase {

    public WindowInsetsWrapper(CompatInsets host, WindowInsets source) {
        super(host, source);
    }

    public WindowInsetsWrapper(CompatInsets host, WindowInsetsWrapper sourceCompat) {
        super(host, sourceCompat);
    }
}
