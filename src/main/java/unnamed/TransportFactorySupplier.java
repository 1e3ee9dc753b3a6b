/*
 * Provider that builds one of six event transports from a shared factory, chosen by index; all use
 * the name FIREBASE_ML_SDK and differ in payload encoding and transformer.
 */
package unnamed;

public final class TransportFactorySupplier implements ValueProvider {
    public final EventTransportFactory factory;
    public final int index;

    public TransportFactorySupplier(EventTransportFactory factory, int i) {
        this.index = i;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        // Indexes 0 to 3 reuse shared transformer instances and 4 creates a new one on each call;
        // 5 and any index outside 0–4 fall to the default, which also creates a new transformer.
        switch (this.index) {
            case 0:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("json"), SwitchTransformer.SHARED);
            case 1:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("proto"), SizedBufferPool.SHARED);
            case 2:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("json"), EventTransformer.SHARED);
            case 3:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("proto"), IntercomLoginCallback.SHARED);
            case 4:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("json"), new IntercomLoginCallback(22));
            default:
                return this.factory.getTransport("FIREBASE_ML_SDK", new PayloadEncoding("proto"), new SwitchTransformer(22));
        }
    }
}
