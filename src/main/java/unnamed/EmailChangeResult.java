/*
 * Four constants: OK, and three cases where the address already belongs to an account.
 */
package unnamed;

/**
 * Outcome of CloudUploader.changeMail.
 */
public enum EmailChangeResult {
    OK,
    MAIL_EXISTS_WITH_PASSWORD,
    MAIL_ASSOCIATED_WITH_FB,
    MAIL_EXISTS_NO_PASSWORD
}
