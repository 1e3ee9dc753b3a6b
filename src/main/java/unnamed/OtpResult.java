/*
 * Lists the three outcomes an email one-time code request reports.
 */
package unnamed;

/**
 * Outcome of CloudUploader.requestEmailOtp.
 */
public enum OtpResult {
    OTP_OK,
    OTP_USER_NOT_FOUND,
    OTP_MAIL_BELONGS_TO_DIFFERENT_APP
}
