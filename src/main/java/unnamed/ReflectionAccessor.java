/*
 * Chooses one access checker at class initialization. On a runtime whose major version is 9 or
 * higher, it wraps AccessibleObject.canAccess(Object), looked up by reflection; otherwise, or if
 * that lookup fails, it uses FallbackAccessChecker.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    public static final ReflectionAccessor INSTANCE;

    static {
        ReflectionAccessor accessor;
        if (RuntimeVersion.major >= 9) {
            try {
                accessor = new MethodAccessChecker(AccessibleObject.class.getDeclaredMethod("canAccess", new Class[]{Object.class}));
            } catch (NoSuchMethodException e) {
                accessor = null;
            }
        } else {
            accessor = null;
        }
        if (accessor == null) {
            accessor = new FallbackAccessChecker();
        }
        INSTANCE = accessor;
    }

    public abstract boolean canAccess(Object obj, AccessibleObject accessibleObject);
}
