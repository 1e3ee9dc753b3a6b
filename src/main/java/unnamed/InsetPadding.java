package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by the system bars it lies under, on top of its own padding. Bit 1 of sides pads
 * the top, bit 2 the bottom, bit 4 the left and right; bit 8 also keeps the bottom above the
 * keyboard and bit 512 includes the display cutout.
 */
public final class InsetPadding implements OnApplyWindowInsetsListener {
    public final int sides;
    public final int paddingTop;
    public final int paddingBottom;

    public InsetPadding(int sides, int paddingTop, int paddingBottom) {
        this.sides = sides;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int types = WindowInsetsCompat.Type.systemBars();
        if ((sides & 512) != 0) {
            types |= WindowInsetsCompat.Type.displayCutout();
        }
        if ((sides & 8) != 0) {
            types |= WindowInsetsCompat.Type.ime();
        }
        Insets bars = insets.getInsets(types);
        int top = (sides & 1) != 0 ? paddingTop + bars.top : view.getPaddingTop();
        int bottom = (sides & 2) != 0 ? paddingBottom + bars.bottom : view.getPaddingBottom();
        int left = (sides & 4) != 0 ? bars.left : view.getPaddingLeft();
        int right = (sides & 4) != 0 ? bars.right : view.getPaddingRight();
        view.setPadding(left, top, right, bottom);
        return insets;
    }
}
