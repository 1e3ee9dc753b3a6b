/*
 * Supplies a size whose two dimensions both equal the larger of the screen's pixel width and
 * height, read from the context on each call; e.g. a 1080 x 2400 display yields 2400 for both. Two
 * providers are equal when their contexts are equal, and the hash follows the context.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenSizeProvider implements ValueProvider {
    public final Context context;

    public ScreenSizeProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ScreenSizeProvider provider) {
            return Intrinsics.areEqual(this.context, provider.context);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.context.hashCode();
    }

    @Override
    public final Object provideValue(ProviderScope scope) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int value = Math.max(metrics.widthPixels, metrics.heightPixels);
        PixelDimension state = new PixelDimension(value);
        return new Dimensions(state, state);
    }
}
