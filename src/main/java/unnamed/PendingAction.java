package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An action a PopupFragment runs on its binding once its view exists. Kind 12 (the manage
 * subscription popup, whose rows are its media): the empty body text is taken out.
 */
public final class PendingAction implements Function1 {
    public final int kind;

    public PendingAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object binding) {
        if (this.kind == 12) {
            ((PopupDialogBinding) binding).textView.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
