package unnamed;

/**
 * Told when the user cancels a loading dialog.
 */
public interface DialogListener {
    void onCancel();
}
