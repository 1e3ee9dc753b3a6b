/*
 * Adds a setter, setValue, to the ValueHolder3 contract.
 */
package unnamed;

public interface MutableValue
extends ValueHolder3 {

    void setValue(Object value);
}
