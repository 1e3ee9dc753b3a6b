/*
 * Supplies one value of unspecified type on request, taking no arguments.
 */
package unnamed;

public interface ValueProvider2 {
    Object getValue();
}
