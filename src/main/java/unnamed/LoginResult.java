/*
 * Six possible outcomes; LoginTask hands the one it receives to RunnableTask2.
 */
package unnamed;

/**
 * Outcome of CloudUploader.login.
 */
public enum LoginResult {
    LOGIN_OK,
    LOGIN_ERROR_BAD_PASSWORD,
    LOGIN_ERROR_BAD_OTP,
    LOGIN_ERROR_OTP_EXPIRED,
    LOGIN_ERROR_BLOCKED,
    LOGIN_ERROR_UNKNOWN_GOOGLE_ID
}
