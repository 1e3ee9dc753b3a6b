/*
 * Chooses a ReflectionProvider once, at class load: the full implementation when it can be loaded
 * and instantiated, otherwise a plain ReflectionProvider, so factory is never null.
 */
package unnamed;

public abstract class Reflection {
    public static final ReflectionProvider factory;

    public static KClassReference kotlinClass(Class cls) {
        // getClass works as a null check on factory, which the static block always sets.
        factory.getClass();
        return new KClassReference(cls);
    }

    static {
        ReflectionProvider reflectionFactory;
        try {
            reflectionFactory = (ReflectionProvider) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                    .newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
            reflectionFactory = null;
        }
        // Fall back to the plain provider when full reflection is not on the classpath
        if (reflectionFactory == null) {
            reflectionFactory = new ReflectionProvider();
        }
        factory = reflectionFactory;
    }
}
