/*
 * Holds one shared ConstantHelper, created when the class loads.
 */
package unnamed;

public abstract class ConstantsHolder3 {
    public static final ConstantHelper CONSTANT_HELPER = new ConstantHelper();
}
