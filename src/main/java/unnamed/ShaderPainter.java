/*
 * An abstract brush that caches the Shader from createShader, together with the size it was built
 * for. The shader is rebuilt only when the size changes and is dropped when the size is
 * unspecified. On each applyTo, the brush resets the paint colour to the default, installs the
 * cached shader and sets the alpha, writing to the DrawParams only when a value differs.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Shader;

import kotlin.jvm.internal.Intrinsics;

public abstract class ShaderPainter extends BaseBrush {
    public BadgeRestoreCallback cachedShader;
    // packed pair of NaN floats, i.e. no size yet
    public long cachedSize = 9205357640488583168L;

    @Override
    public final void applyTo(float alpha, long size, DrawParams params) {
        Paint paint = params.paint;
        BadgeRestoreCallback holder = this.cachedShader;
        Shader shader = null;
        // The shader is rebuilt when there is no cache yet or the size changed. An unspecified
        // size clears the cache, so the shader installed below becomes null.
        if (holder == null || !SizeUtils.equal(this.cachedSize, size)) {
            if (SizeUtils.isUnspecified(size)) {
                this.cachedShader = null;
                this.cachedSize = 9205357640488583168L;
                holder = null;
            } else {
                holder = this.cachedShader;
                if (holder == null) {
                    holder = new BadgeRestoreCallback(8);
                    this.cachedShader = holder;
                }
                // The existing holder is reused, and only its shader is replaced for the new size.
                holder.target = this.createShader(size);
                this.cachedShader = holder;
                this.cachedSize = size;
            }
        }

        long currentColor = ColorConversions.toColor(paint.getColor());
        long defaultColor = Colors.DEFAULT_COLOR;
        // The paint colour is forced to Colors.DEFAULT_COLOR whenever it differs, so the shader is
        // drawn with that colour rather than any leftover one.
        if (!Colors.equal(currentColor, defaultColor)) {
            params.setColor(defaultColor);
        }

        // When there is no holder, this compares against null, and any shader currently on the
        // params is cleared.
        if (!Intrinsics.areEqual(params.shader, holder != null ? (Shader) holder.target : null)) {
            params.setShader(holder != null ? (Shader) holder.target : shader);
        }

        // The paint alpha is compared as a fraction with exact float equality. Paint alpha 255
        // matches alpha 1.0, but paint alpha 128 (≈0.50196) doesn't match 0.5, so setAlpha runs.
        if (paint.getAlpha() / 255.0F == alpha)
            return;

        params.setAlpha(alpha);
    }

    public abstract Shader createShader(long size);
}
