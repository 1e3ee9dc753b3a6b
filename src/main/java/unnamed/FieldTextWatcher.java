package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a text field; kind 1 serves a PopupFragment, whose OK button follows its fields.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public FieldTextWatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0:
                // A FormLayout text field: its submit button is enabled once every field is filled.
                ((FormLayout) this.owner).updateSubmitButton();
                return;
            case 1:
                ((PopupFragment) this.owner).updateSubmitState();
                return;
            case 2: {
                // A place search runs once typing pauses.
                PlaceSearchFragment fragment = (PlaceSearchFragment) this.owner;
                fragment.handler.removeCallbacks(fragment.clearRunnable);
                fragment.handler.postDelayed(fragment.clearRunnable, 500L);
                return;
            }
            default:
                return;
        }
    }
}
