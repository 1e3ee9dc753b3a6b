/*
 * Registry mapping a class to either a factory or an adapter. The constructor preloads adapters
 * for String, Boolean and Date, and each put into one map removes the type from the other. This
 * keeps a type in at most one of the two maps along these paths.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class SerializerRegistry implements EncoderConfigurator {
    public static final DefaultEncoder defaultFactory;
    public static final ValueWriter stringAdapter;
    public static final ValueWriter booleanAdapter;
    public static final DateWriter dateAdapter;

    public final HashMap typeFactories;
    public final HashMap typeAdapters;
    public final DefaultEncoder fallbackAdapter;
    public boolean lenient;

    /**
     * fallbackAdapter is the shared defaultFactory, and lenient starts false.
     */
    public SerializerRegistry() {
        this.typeFactories = new HashMap();
        this.typeAdapters = new HashMap();
        this.fallbackAdapter = defaultFactory;
        this.lenient = false;
        HashMap adapters = this.typeAdapters;
        adapters.put(String.class, stringAdapter);
        this.typeFactories.remove(String.class);
        adapters = this.typeAdapters;
        adapters.put(Boolean.class, booleanAdapter);
        this.typeFactories.remove(Boolean.class);
        adapters = this.typeAdapters;
        adapters.put(Date.class, dateAdapter);
        this.typeFactories.remove(Date.class);
    }

    @Override
    public final EncoderConfigurator registerFactory(Class type, Encoder factory) {
        this.typeFactories.put(type, factory);
        this.typeAdapters.remove(type);
        return this;
    }

    static {
        defaultFactory = new DefaultEncoder(0);
        stringAdapter = new ValueWriter(0);
        booleanAdapter = new ValueWriter(1);
        dateAdapter = new DateWriter();
    }
}
