/*
 * Creates one shared RectSource instance and one shared RectF when the class loads.
 */
package unnamed;

import android.graphics.RectF;

public final class EmptyRectHolder implements RectSource
{
    public static final EmptyRectHolder INSTANCE;
    public static final RectF scratchRect;

    static {
        INSTANCE = new EmptyRectHolder();
        scratchRect = new RectF();
    }
}
