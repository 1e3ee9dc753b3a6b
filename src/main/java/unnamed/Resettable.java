/*
 * Declares two lifecycle calls, reset and release, for implementers.
 */
package unnamed;

public interface Resettable {
    void reset();

    void release();
}
