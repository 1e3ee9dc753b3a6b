/*
 * Wraps a TextViewHelper built around the given TextView and forwards each call to it only once
 * EmojiState.isReady() is true. Until then, filters and transformation methods come back unchanged
 * and the setters do nothing.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewEmojiHelper extends TextViewHelperBase {

    public final TextViewHelper helper;

    public TextViewEmojiHelper(TextView view) {
        super();
        TextViewHelper helper = new TextViewHelper(view);
        this.helper = helper;
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (!EmojiState.isReady()) {
            return transformationMethod;
        }
        TransformationMethod method = helper.wrapTransformationMethod(transformationMethod);
        return method;
    }

    @Override
    public final boolean isEnabled() {
        // Unlike the other methods, this reads the helper's flag without checking readiness.
        return helper.enabled;
    }

    @Override
    public final InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
        if (!EmojiState.isReady()) {
            return inputFilterArr;
        }
        InputFilter[] filters = helper.filterInputs(inputFilterArr);
        return filters;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Readiness is checked on every call, so a value set before readiness is dropped rather
        // than applied later.
        if (!EmojiState.isReady()) {
            return;
        }
        helper.setEnabled(enabled);
    }

    @Override
    public final void setAllCaps(boolean z) {
        boolean enabled = EmojiState.isReady();
        TextViewHelper textViewHelper = helper;
        if (!enabled) {
            return;
        } else {
            textViewHelper.setAllCaps(z);
        }
    }
}
