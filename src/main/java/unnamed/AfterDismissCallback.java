package unnamed;

/**
 * Told of a FormLayout action: the tag of the tapped item, or of the focused field when the
 * keyboard is dismissed.
 */
public interface AfterDismissCallback {
    void onAction(String action);
}
