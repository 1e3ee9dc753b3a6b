/*
 * Predicate over a primitive int, letting callers test values without boxing.
 */
package unnamed;

public interface IntTester {
    boolean test(int i);
}
