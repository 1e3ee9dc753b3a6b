/*
 * A single-method interface that maps a TransformInput to a TransformOutput.
 */
package unnamed;

public interface Transformer {
    TransformOutput transform(TransformInput inputFlow);
}
