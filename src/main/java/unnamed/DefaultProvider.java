/*
 * Maps a fixed integer kind to a freshly built text-styling span, so each call of invoke yields a
 * new span object for that kind.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import java.util.UUID;

import kotlin.KotlinNothingValueException;

public final class DefaultProvider implements Function0 {
    public final int kind;

    public DefaultProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds 18 to 23 each build a new span on every call; kinds 20 and 21 both give an
        // underline, and 19 and 22 both give the primary colour.
        switch (this.kind) {
            case 18:
                return new StyleSpan(Typeface.BOLD);
            case 19:
                return new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY);
            case 20:
                return new UnderlineSpan();
            case 21:
                return new UnderlineSpan();
            case 22:
                return new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY);
            case 23:
                // The size is resolved in pixels on each call, so it follows the current
                // resources.
                return new AbsoluteSizeSpan(BaseApplication.getDimensionPixels(R.dimen.text_size_extra_small));
            // Any other kind yields null, so callers must check for it.
            default:
                return null;
        }
    }
}
