/*
 * Names three kinds of login failure: recoverable, other and transient.
 */
package unnamed;

public enum LoginErrorType {
    LOGIN_RECOVERABLE,
    OTHER,
    TRANSIENT
}
