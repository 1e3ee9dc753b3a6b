package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One 1 dp horizontal line, at the top edge or through the vertical middle; a small line covers
 * only the middle third. A color of 0 is the style guide's separator color. Callers may set a
 * dash effect on paint.
 */
public final class DashedSeparatorView extends View {
    public final boolean lineOnTop;
    public final boolean small;
    public final Paint paint = new Paint();

    public DashedSeparatorView(Context context, boolean lineOnTop, boolean small, int color) {
        super(context);
        if (color == 0) {
            color = com.dordanor.Views.StyleGuide.COLOR.SEPARATOR;
        }
        this.lineOnTop = lineOnTop;
        this.small = small;
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = this.lineOnTop ? 0 : getHeight() / 2;
        if (this.small) {
            canvas.drawLine((int) (getWidth() * 0.33), y, (int) (getWidth() * 0.66), y, this.paint);
        } else {
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, this.paint);
        }
    }
}
