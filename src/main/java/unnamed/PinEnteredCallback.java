package unnamed;

/**
 * Told when every field of a PinEntryView is filled.
 */
public interface PinEnteredCallback {
    void onPinEntered(String code);
}
