/*
 * A ripple that is always tinted black and, when hasBackground is set, masked by an opaque white
 * ColorDrawable. While getDirtyBounds runs on an instance without a background, isProjected
 * answers true, so the superclass computes the bounds it uses for a projected ripple.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

public final class BoundedRippleDrawable extends RippleDrawable
{
    public final boolean hasBackground;

    public Integer color;
    public RippleListener listener;
    public boolean projected;

    public BoundedRippleDrawable (boolean hasBackground)
    {
        // The third argument is the mask, so only the background variant is clipped to a
        // rectangle.
        super(ColorStateList.valueOf(Color.BLACK), null, hasBackground ? new ColorDrawable(Color.WHITE) : null);
        this.hasBackground = hasBackground;
    }

    @Override
    public Rect getDirtyBounds ()
    {
        // without a background, report the ripple as projected while the
        // dirty bounds are computed
        if (!hasBackground) projected = true;
        final Rect rect = super.getDirtyBounds();
        // Reset so isProjected answers false outside getDirtyBounds.
        projected = false;
        return rect;
    }

    @Override
    public boolean isProjected ()
    {
        return projected;
    }
}
