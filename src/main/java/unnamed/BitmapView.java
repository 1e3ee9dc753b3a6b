package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws its bitmap scaled into the padded area (a FormLayout "Image" without side padding). With
 * no bitmap yet it draws nothing.
 */
public final class BitmapView extends View {
    public final boolean noPadding;
    public android.graphics.Bitmap bitmap;

    public BitmapView(Context context, boolean noPadding) {
        super(context);
        this.noPadding = noPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, null, new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), null);
    }
}
