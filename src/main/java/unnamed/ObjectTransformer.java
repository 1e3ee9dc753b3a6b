package unnamed;

/**
 * Every method has a default, so an empty implementation acts as the identity transform.
 */
public interface ObjectTransformer {
    /**
     * Transforms a value for the given key. By default the value is returned unchanged.
     *
     * @param key   The key the value belongs to
     * @param param The value to transform
     * @return Result of the transformation (by default is the input value)
     */
    default Object transform(ParamKey key, Object param) {
        return param;
    }
}
