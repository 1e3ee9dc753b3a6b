/*
 * A raw Map, also marked MapMarker, that exposes a default value through getDefaultValue.
 */
package unnamed;

import java.util.Map;

public interface ExtendedMap extends Map, MapMarker {
    Object getDefaultValue();
}
