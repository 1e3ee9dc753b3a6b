/*
 * Callback taking two untyped objects at once and returning nothing.
 */
package unnamed;

public interface PairConsumer {

    void accept(Object first, Object second);
}
