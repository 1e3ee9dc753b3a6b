package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Base class for {@link NamedInstance} implementations whose deserialized instances
 * resolve to the instance registered as "NOP".
 */
public abstract class NopSerializable implements NamedInstance, Serializable {

    /**
     * Every deserialized object is replaced with the shared "NOP" instance.
     */
    public Object readResolve() throws ObjectStreamException {
        return NamedInstances.get("NOP");
    }

}
