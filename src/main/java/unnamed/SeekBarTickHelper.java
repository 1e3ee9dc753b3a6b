/*
 * Adds tick marks to a TickSeekBar. loadFromAttributes reads the thumb, the tick drawable and its
 * tint from the SEEK_BAR styleable. applyTickTint puts the stored tint on a mutated tick drawable,
 * and drawTickMarks paints one tick per step across the padded track. The two has-flags record
 * whether a tint list or mode was given, so tinting happens only when one was.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class SeekBarTickHelper extends ClientKey {
    public final TickSeekBar seekBar;
    public Drawable tickMark;
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    /**
     * These flags are set only when the matching attribute is present; tint values left null by
     * themselves never trigger tinting.
     */
    public boolean hasTintList = false;
    public boolean hasTintMode = false;

    public SeekBarTickHelper(TickSeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    public final void applyTickTint() {
        Drawable drawable = this.tickMark;
        if (drawable != null && (this.hasTintList || this.hasTintMode)) {
            // mutate() gives the tick its own state, so tinting does not change other drawables
            // that share the same resource.
            Drawable mutate = drawable.mutate();
            this.tickMark = mutate;
            if (this.hasTintList) {
                mutate.setTintList(this.tickTintList);
            }
            if (this.hasTintMode) {
                this.tickMark.setTintMode(this.tickTintMode);
            }
            // After re-tinting, a stateful tick takes the seek bar's current state so the right
            // tint color shows.
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            TickSeekBar seekBar = this.seekBar;
            int max = seekBar.getMax();
            // A max of 0 or 1 draws no ticks at all.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                // A negative intrinsic size, meaning none, falls back to a half-size of 1. A tick
                // 10 px wide gets bounds -5..5, centered on the origin.
                if (intrinsicWidth >= 0) {
                    intrinsicWidth /= 2;
                } else {
                    intrinsicWidth = 1;
                }
                if (intrinsicHeight >= 0) {
                    intrinsicHeight /= 2;
                } else {
                    intrinsicHeight = 1;
                }
                this.tickMark.setBounds(-intrinsicWidth, -intrinsicHeight, intrinsicWidth, intrinsicHeight);
                // Spacing is the padded width divided by max. Example: width 220, paddings 10
                // each, max 4 gives 50 px, so five ticks land at 0, 50, …, 200 past the left
                // padding.
                float width = (seekBar.getWidth() - seekBar.getPaddingLeft()) - seekBar.getPaddingRight();
                float f = width / max;
                // Saving and restoring the canvas undoes the translations so later drawing is not
                // shifted; getHeight()/2 uses integer division.
                int save = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(f, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        super.loadFromAttributes(attributeSet, i);
        TickSeekBar seekBar = this.seekBar;
        Context context = seekBar.getContext();
        int[] styleable = Styleables.SEEK_BAR;
        StyledAttributes attributes = StyledAttributes.obtain(context, attributeSet, styleable, i);
        TypedArray typedArray = (TypedArray) attributes.wrapped;
        TransitionNames.saveAttributeData(seekBar, seekBar.getContext(), styleable, attributeSet, (TypedArray) attributes.wrapped, i);
        Drawable thumb = attributes.getDrawableIfKnown(0);
        // The thumb is replaced only when the attribute supplies one.
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable drawable = attributes.getDrawable(1);
        Drawable drawable2 = this.tickMark;
        // The old tick's callback is cleared so it stops invalidating the seek bar.
        if (drawable2 != null) {
            drawable2.setCallback(null);
        }
        this.tickMark = drawable;
        if (drawable != null) {
            drawable.setCallback(seekBar);
            drawable.setLayoutDirection(seekBar.getLayoutDirection());
            if (drawable.isStateful()) {
                drawable.setState(seekBar.getDrawableState());
            }
            // This pass uses whatever tint was stored before. The tint attributes are read
            // afterwards, so the final applyTickTint call is what applies them.
            applyTickTint();
        }
        seekBar.invalidate();
        if (typedArray.hasValue(3)) {
            // TintModes.parse gets the raw int and the current mode as its fallback.
            this.tickTintMode = TintModes.parse(typedArray.getInt(3, -1), this.tickTintMode);
            this.hasTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tickTintList = attributes.getColorStateList(2);
            this.hasTintList = true;
        }
        // The styled attributes are recycled before the final tint pass, which no longer reads
        // them.
        attributes.recycle();
        applyTickTint();
    }
}
