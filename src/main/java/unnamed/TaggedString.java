/*
 * Wraps a string value and reports one fixed tag through Tagged.
 */
package unnamed;

public final class TaggedString implements Tagged {
    public final String value;

    public TaggedString(String value) {
        this.value = value;
    }

    @Override
    public final int tag() {
        return 1852994675;
    }
}
