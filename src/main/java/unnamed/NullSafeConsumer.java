/*
 * One shared oc4 instance; loading the class also passes jz7.class, with an sx7 built from
 * bz7.DEFAULT, to ni5.q and hands the result to ni5.t.
 */
package unnamed;

public final class NullSafeConsumer implements oc4 {
    public static final NullSafeConsumer INSTANCE;

    static {
        NullSafeConsumer obj = new NullSafeConsumer();
        INSTANCE = obj;
        Class<jz7> targetClass = jz7.class;
        bz7 mode = bz7.DEFAULT;
        ni5.t(ni5.q(targetClass, new sx7(1, mode)));
    }

    @Override
    public final void a(Object eventType, Object ctx) {
        if (eventType == null) {
            pc4 cast = (pc4) ctx;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
