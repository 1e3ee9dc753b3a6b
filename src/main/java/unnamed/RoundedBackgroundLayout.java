/*
 * A LinearLayout that paints its own background before drawing its children. It fills a full-size
 * rectangle, then draws a rounded rectangle shifted sideways by cornerOffset, so one end runs past
 * the edge and a strip cornerOffset wide stays bare on the other side. After the children are
 * drawn, an icon bitmap scaled to 60 density units wide is centered in that strip, which is on the
 * right in left-to-right layout and on the left in right-to-left layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

public final class RoundedBackgroundLayout extends LinearLayout {
    public final int cornerOffset;
    public final Paint strokePaint;
    public final Paint backgroundPaint;
    public final Bitmap icon;
    public final FormLayout style;

    public RoundedBackgroundLayout(FormLayout style, Context context, Paint backgroundPaint, int cornerOffset,
                                   Paint strokePaint, Bitmap icon) {
        super(context);
        this.backgroundPaint = backgroundPaint;
        this.cornerOffset = cornerOffset;
        this.strokePaint = strokePaint;
        this.icon = icon;
        this.style = style;
    }

    @Override
    public final void draw(Canvas canvas) {
        FormLayout buttonBoundsLayout = this.style;
        // The corner radius is density times StyledTextFormatter.defaultIndent, so it grows with
        // screen density.
        float dimension = buttonBoundsLayout.density * StyledTextFormatter.defaultIndent;
        canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.backgroundPaint);
        boolean rtl = StyledTextFormatter.isRtl();
        Paint paint = this.strokePaint;
        int offset = this.cornerOffset;
        if (rtl) {
            // In right-to-left layout the rounded shape shifts right by cornerOffset, leaving the
            // bare strip on the left edge.
            canvas.drawRoundRect((float) offset, 0.0F, (float) (getWidth() + offset), (float) getHeight(), dimension, dimension, paint);
        } else {
            canvas.drawRoundRect((float) (-offset), 0.0F, (float) (getWidth() - offset), (float) getHeight(), dimension, dimension, paint);
        }

        // Children are drawn over the background but under the icon.
        super.draw(canvas);
        int iconWidth = (int) (buttonBoundsLayout.density * 60.0F);
        Bitmap icon = this.icon;
        // The height keeps the bitmap's aspect ratio, using integer division; for example, density
        // 2 gives a width of 120, and a 50 by 100 bitmap is drawn 240 high.
        int iconHeight = icon.getHeight() * iconWidth / icon.getWidth();

        int top = (getHeight() - iconHeight) / 2;
        int right = getWidth() - offset;
        // Centers the icon across a strip cornerOffset wide; with an offset of 200 and an icon 120
        // wide, left is 40, leaving 40 on each side, which is the right-to-left position.
        int left = (offset - iconWidth) / 2;
        // Adding the same margin to the strip's start, which is the width minus the offset, gives
        // the left-to-right position; with a width of 1000 that is 800 + 40 = 840.
        int rightAlignedLeft = right + left;
        // Outside RTL the icon sits in the strip on the right.
        if (!StyledTextFormatter.isRtl()) {
            left = rightAlignedLeft;
        }

        // The whole bitmap is scaled into the computed rectangle, with no Paint.
        canvas.drawBitmap(
                icon,
                new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                new Rect(left, top, iconWidth + left, iconHeight + top),
                null);
    }
}
