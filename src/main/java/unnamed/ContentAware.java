/*
 * Makes isEnabled default to false for any ValueTransition that implements this.
 */
package unnamed;

public interface ContentAware extends ValueTransition {
    @Override
    default boolean isEnabled() {
        return false;
    }
}
