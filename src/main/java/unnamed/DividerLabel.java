/*
 * Label view that draws a one-pixel horizontal line across its full width along the bottom edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dordanor.Views.Label;

import org.json.JSONObject;

public final class DividerLabel extends Label {
    public Paint linePaint;
    public JSONObject metadata;

    public DividerLabel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the line paints over the children; y = height - 1
        // keeps it inside the view's bounds.
        canvas.drawLine(0.0f, getHeight() - 1, getWidth(), getHeight() - 1, this.linePaint);
    }
}
