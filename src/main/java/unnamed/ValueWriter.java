/*
 * Writes a value to a ValueSink by kind: kind 0 writes it as a String, any other kind as a
 * Boolean, and a value of the other type throws ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class ValueWriter implements CompositeListener {
    public final int kind;

    public ValueWriter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object sink) throws IOException {
        switch (kind) {
            case 0:
                String string = (String) value;
                ((ValueSink) sink).writeString(string);
                return;
            default:
                Boolean flag = (Boolean) value;
                ((ValueSink) sink).writeBoolean(flag);
                return;
        }
    }
}
