/*
 * Joins ScopeOwner and ValueAccessor and adds one accessor for the current StateValue.
 */
package unnamed;

public interface StateHolder2 extends ScopeOwner, ValueAccessor {

    StateValue getState();
}
