/*
 * Builds a Detector from the registered DetectorComponent's factory and config, and tests whether
 * a byte is not a UTF-8 continuation byte.
 */
package unnamed;

public abstract class ByteStreams2 {
    public static Detector create(EmailGivenAction pipeline) {
        DetectorComponent component = (DetectorComponent) ComponentLookup.getInstance().get(DetectorComponent.class);
        component.getClass();
        return new Detector((DetectorEngine) component.factory.create(pipeline), component.config, pipeline);
    }

    public static boolean isNotContinuation(byte b) {
        // Continuation bytes are 0x80 to 0xBF, which is -128 to -65 as signed bytes, so any value
        // above -65 is not one.
        return b > -65;
    }
}
