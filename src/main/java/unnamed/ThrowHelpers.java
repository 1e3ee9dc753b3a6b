/*
 * Static helpers that each build one exception and throw it at once, so the only method that
 * returns normally is log, which writes a warning under the "Dordanor" tag. Each helper that takes
 * a message passes it unchanged to the exception's constructor. The exception type does not always
 * match the name: logError, logWarning, warn, report and reportError throw IllegalStateException,
 * and logMessage throws IllegalArgumentException. Callers choose a helper by the exception type
 * they want thrown.
 */
package unnamed;

/**
 * Throw helpers the compiler split out of the code: each throws the exception its name says,
 * with the given message. The callers return right after, so each is called as a statement.
 */
public class ThrowHelpers {

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * failArgument, illegal, illegalArgument, invalidArgument, missingArgument, reject,
     * reportInvalidArgument, requireFailed and throwIllegalArgumentException all throw
     * IllegalArgumentException with the given message.
     */
    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * The message is fixed here and the caller passes none.
     */
    public static void failImmutable() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void failUnsupported() {
        // No message is given, so getMessage() on this exception returns null.
        throw new UnsupportedOperationException();
    }

    public static void illegal(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Only logs: the caller goes on (a missing resource, say). */
    public static void log(String message) {
        android.util.Log.w("Dordanor", message);
    }

    /**
     * Throws rather than logging, so the caller's code after this call does not run.
     */
    public static void logError(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Unlike logError and logWarning, this throws IllegalArgumentException.
     */
    public static void logMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void logWarning(String message) {
        throw new IllegalStateException(message);
    }

    public static void missingArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * noBranchMatched, noWhenBranchMatched, throwNoBranchMatched, unexpectedBranch and unreachable
     * all throw kotlin.NoWhenBranchMatchedException without a message, which needs the Kotlin
     * standard library on the classpath.
     */
    public static void noBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void noSuchElement() {
        // Thrown without a message, so getMessage() returns null.
        throw new java.util.NoSuchElementException();
    }

    public static void noWhenBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * nullArgument, nullPointer, reportMissingView, reportNull and throwNullPointer all throw
     * NullPointerException carrying the given message.
     */
    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportInvalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportMissingView(String message) {
        throw new NullPointerException(message);
    }

    public static void reportNull(String message) {
        throw new NullPointerException(message);
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentException(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwNoBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void unexpectedBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Despite its name this throws IllegalStateException and writes nothing to the log.
     */
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

}
