/*
 * Draws a disc in the style guide's primary colour behind an ImageView, but only while that view's
 * tint is plain white. Setting alpha or a colour filter changes the paint that draws the disc.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dordanor.Views.StyleGuide;

/**
 * Round backdrop of the side menu's profile icon: a primary-coloured disc behind an icon tinted
 * white, nothing behind any other icon.
 */
public final class ProfileIconBackground extends Drawable {
    public final ImageView icon;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProfileIconBackground(ImageView icon) {
        this.icon = icon;
    }

    @Override
    public final void draw(Canvas canvas) {
        ColorStateList tint = icon.getImageTintList();
        // -1 is opaque white as an ARGB int. A missing tint or any other default colour leaves the
        // backdrop empty.
        if (tint == null || tint.getDefaultColor() != -1) {
            return;
        }
        paint.setColor(StyleGuide.COLOR.PRIMARY);
        // Half the shorter side keeps the disc inside the bounds, so 48 by 40 bounds give radius
        // 20.
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
