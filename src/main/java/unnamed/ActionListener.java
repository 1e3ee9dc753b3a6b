package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Click listener of the account forms; kind picks what owner and argument hold:
 * 1: a FormLayout's shared listener (FormLayout, its AfterDismissCallback): the tapped view's tag
 *    is the action; a BaseActionHandler also gets the form;
 * 2: a FormLayout button with a Link (FormLayout, the link): opens it;
 * 3: a plan row of the purchase dialog (PurchaseDialogFragment, PlanItem): selects the plan.
 */
public final class ActionListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ActionListener(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1: {
                FormLayout form = (FormLayout) this.owner;
                AfterDismissCallback callback = (AfterDismissCallback) this.argument;
                Object tag = view.getTag();
                String action = tag instanceof String ? (String) tag : "";
                if (callback instanceof BaseActionHandler) {
                    ((BaseActionHandler) callback).handleAction(form, action);
                } else if (callback != null) {
                    callback.onAction(action);
                }
                return;
            }
            case 2: {
                FormLayout form = (FormLayout) this.owner;
                Links.open((FragmentActivity) form.getContext(), (String) this.argument);
                return;
            }
            default: {
                PurchaseDialogFragment dialog = (PurchaseDialogFragment) this.owner;
                dialog.selected = (PlanItem) this.argument;
                dialog.refreshSelection();
                return;
            }
        }
    }
}
