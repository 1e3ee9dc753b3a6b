/*
 * Single shared instance of a HolderBase subclass that declares no members of its own.
 */
package unnamed;

public final class SharedInstanceHolder2 extends HolderBase {
    public static final SharedInstanceHolder2 INSTANCE = new SharedInstanceHolder2();
}
