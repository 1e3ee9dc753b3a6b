/*
 * Stateless options holder: every instance equals every other, all share one constant hash, and
 * toString prints fixed option values.
 */
package unnamed;

public final class MlKitLoggingOptions
{
    @Override
    public final boolean equals(final Object o) {
        return o == this || o instanceof MlKitLoggingOptions;
    }

    @Override
    public final int hashCode() {
        return 1269983555;
    }

    @Override
    public final String toString() {
        return "MLKitLoggingOptions{libraryName=vision-common, enableFirelog=true, firelogEventType=1}";
    }
}
