/*
 * Observer that attaches to an AttachTarget; prepare is an optional hook that does nothing unless
 * overridden.
 */
package unnamed;

public interface Attachable extends BaseObserver {
    default void prepare() {
    }

    void attach(AttachTarget target);
}
