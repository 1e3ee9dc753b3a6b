package unnamed;

/**
 * Outcome of CloudUploader.changePhone.
 */
public enum PhoneChangeResult {
    OK,
    PHONE_EXISTS
}
