package unnamed;

/**
 * Outcome of checking a force-login code (RunnableTask2 mode 5).
 */
public enum ForceLoginResult {
    FORCELOGIN_OTP_OK,
    FORCELOGIN_OTP_WRONG,
    FORCELOGIN_OTP_EXPIRED,
    FORCELOGIN_USER_BLOCKED
}
