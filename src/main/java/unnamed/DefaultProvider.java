package unnamed;


import kotlin.jvm.functions.Function0;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.util.List;
import java.util.UUID;

import kotlin.KotlinNothingValueException;

/**
 * Behaviour is chosen by kind, fixed at construction; invoke dispatches on it, and kinds with no
 * case fall through to the default branch.
 */
public final class DefaultProvider implements Function0 {
    public final int kind;

    public DefaultProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        int i = 1;
        switch (this.kind) {
            case 18:
                List rules = LocalizedTextView.markupRules;
                // i is 1 here, the bold style for StyleSpan.
                return new StyleSpan(i);
            case 19:
                List rules2 = LocalizedTextView.markupRules;
                return new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY);
            case 20:
                List rules3 = LocalizedTextView.markupRules;
                return new UnderlineSpan();
            case 21:
                List rules4 = LocalizedTextView.markupRules;
                return new UnderlineSpan();
            case 22:
                List rules5 = LocalizedTextView.markupRules;
                return new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY);
            case 23:
                List rules6 = LocalizedTextView.markupRules;
                return new AbsoluteSizeSpan(BaseApplication.getDimensionPixels(R.dimen.text_size_extra_small));
            default:
                return null;
        }
    }
}
