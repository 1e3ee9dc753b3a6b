package unnamed;

/**
 * The screens an AccountView shows; changeState builds each one.
 */
public enum ScreenState {
    SHOW_BENEFITS,
    SHOW_ACCOUNT,
    SETTINGS,
    LOGIN,
    GIVE_PASSWORD,
    GIVE_OTP,
    SIGNUP,
    AFTER_SIGNUP,
    USER_DETAILS,
    FORCELOGIN,
    UNSUBSCRIBE,
    OLD_ACCOUNT_DEFAULT,
    OLD_ACCOUNT_LOGIN
}
