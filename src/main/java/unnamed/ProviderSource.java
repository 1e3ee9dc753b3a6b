/*
 * Lists provider sources, each with a fixed integer code from 0 to 3 that getCode returns.
 */
package unnamed;

public enum ProviderSource {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;
    private ProviderSource(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
