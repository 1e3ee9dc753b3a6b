/*
 * A ScopedFunction mapping an input to a result within a DensityScope.
 */
package unnamed;

public interface Transformer2 extends ScopedFunction {
    Object transform(DensityScope scope, Object input);
}
