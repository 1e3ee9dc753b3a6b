/*
 * Holds a keyboard action handler fixed at construction, plus keyboardActions and focusManager,
 * which start null and are assigned from outside.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardActionsHolder implements KeyboardActionScope {
    public FocusManager focusManager;
    public final KeyboardActionHandler onKeyboardAction;
    public KeyboardActions keyboardActions;

    public KeyboardActionsHolder(KeyboardActionHandler onKeyboardAction) {
        this.onKeyboardAction = onKeyboardAction;
    }

    public final KeyboardActions getKeyboardActions() {
        // Works as a late-initialized property: reading it before assignment throws Kotlin's
        // UninitializedPropertyAccessException naming keyboardActions, so throw null is never
        // reached.
        KeyboardActions keyboardActions = this.keyboardActions;
        if (keyboardActions != null) {
            return keyboardActions;
        }
        Intrinsics.throwUninitializedPropertyAccessException("keyboardActions");
        throw null;
    }
}
