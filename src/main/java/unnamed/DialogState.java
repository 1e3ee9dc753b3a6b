package unnamed;

/**
 * State of one loading dialog, handed to the work the dialog waits for.
 */
public final class DialogState {
    public final LoadingDialogFragment dialog;

    public DialogState(LoadingDialogFragment dialog) {
        this.dialog = dialog;
    }
}
