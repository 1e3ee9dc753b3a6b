/*
 * Drives the enabled state of a selection dialog's confirm button from selection events. The kind
 * fixed at construction picks the role. Kind 0 treats target as a SelectionDialogFragment and acts
 * on it directly. Any other kind treats target as a SelectionFragment and forwards each call to
 * every callback in its selectionListeners. Callbacks can therefore form a tree whose kind-0
 * leaves update dialogs.
 */
package unnamed;

import java.util.Iterator;

public final class ActionCallback {

    public final int kind;
    public final androidx.fragment.app.o target;

    public ActionCallback(androidx.fragment.app.o target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    /**
     * Kind 0 only switches the dialog's positive button off. Other kinds recurse into each
     * registered listener in iteration order.
     */
    public final void disableOrPropagate() {
        int kind = this.kind;
        androidx.fragment.app.o target = this.target;
        switch (kind) {
            case 0:
                ((SelectionDialogFragment) target).positiveButton.setEnabled(false);
                return;
            default:
                Iterator iterator = ((SelectionFragment) target).selectionListeners.iterator();

                while (iterator.hasNext()) {
                    ActionCallback it = (ActionCallback) iterator.next();
                    it.disableOrPropagate();
                }
                return;
        }
    }

    /**
     * Kind 0 ignores value: it refreshes the header from getHeaderText, then enables the positive
     * button only when the selector's selection is non-null. Other kinds pass value unchanged to
     * each listener.
     */
    public final void updateOrPropagate(Object value) {
        int kind = this.kind;
        androidx.fragment.app.o target = this.target;
        switch (kind) {
            case 0:
                ((SelectionDialogFragment) target).updateHeader(((SelectionDialogFragment) target).getHeaderText());
                ((SelectionDialogFragment) target).positiveButton.setEnabled(((SelectionDialogFragment) target).getSelector().selection != null);
                return;
            default:
                Iterator iterator = ((SelectionFragment) target).selectionListeners.iterator();

                while (iterator.hasNext()) {
                    ActionCallback it = (ActionCallback) iterator.next();
                    it.updateOrPropagate(value);
                }
                return;
        }
    }
}
