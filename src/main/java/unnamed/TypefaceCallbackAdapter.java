/*
 * Font callback that reacts to a font finishing loading: kind 0 refreshes a chip's text, and any
 * other kind marks a text drawable's width as stale and redraws it.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

public final class TypefaceCallbackAdapter extends FontCallbackBase {
    public final int kind;
    public final Object target;

    public TypefaceCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void discard(int i) {}

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                Chip chip = (Chip) target;
                ChipBackgroundDrawable chipDrawable = chip.e;
                // The chip shows the drawable's text when the drawable is set to draw text, and
                // otherwise keeps its current text. The layout and redraw requests then make the
                // new typeface take effect.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // When the flag is true, nothing is marked or redrawn.
                if (z) {
                    return;
                }
                TextDrawableState state = (TextDrawableState) target;
                state.widthDirty = true;
                // The reference can return null once the drawable is gone. In that case only the
                // dirty flag is set.
                ChipBackgroundDrawable drawable = (ChipBackgroundDrawable) state.delegateRef.get();
                if (drawable != null) {
                    drawable.onSizeChange();
                    drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }

    @Override
    public final void noOp(int i) {
        // For kind 0 this does nothing. Any other kind marks the width dirty and redraws the
        // drawable the same way as a loaded font.
        switch (this.kind) {
            case 0:
                return;
            default:
                TextDrawableState state = (TextDrawableState) this.target;
                state.widthDirty = true;
                ChipBackgroundDrawable drawable = (ChipBackgroundDrawable) state.delegateRef.get();
                if (drawable != null) {
                    drawable.onSizeChange();
                    drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}
