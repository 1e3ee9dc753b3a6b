/*
 * Creates instances by invoking a stored static factory Method with the requested class and a
 * stored int argument, after rejecting classes reported as non-instantiable.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveAllocator extends Allocator {
    public final Method factoryMethod;
    public final int factoryArgument;

    public ReflectiveAllocator(Method factoryMethod, int factoryArgument) {
        this.factoryMethod = factoryMethod;
        this.factoryArgument = factoryArgument;
    }

    @Override
    public final Object allocate(Class instantiableClass) throws IllegalAccessException, InvocationTargetException {
        String msg = DialogState.getNonInstantiableReason(instantiableClass);
        // A non-null reason marks the class as non-instantiable: it is logged and null is returned
        // without calling the factory.
        if (msg != null) {
            ThrowHelpers.logError("UnsafeAllocator is used for non-instantiable type: ".concat(msg));
            return null;
        }
        // A null receiver makes this a static method call.
        Object instance = factoryMethod.invoke(null, instantiableClass, this.factoryArgument);
        return instance;
    }
}
