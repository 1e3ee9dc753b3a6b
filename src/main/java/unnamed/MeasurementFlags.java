/*
 * Builds three boolean measurement flags, each defaulting to true, from one factory on the default
 * flag URI. Only the value-to-double flag is kept in a field for reading.
 */
package unnamed;

import android.net.Uri;

public final class MeasurementFlags {
    public static final Flag convertValueToDoubleFlag;

    static {
        Uri uri = FlagUris.defaultUri();
        FlagFactory factory = new FlagFactory(uri, true, true);
        convertValueToDoubleFlag = factory.createBoolean("measurement.service.ad_impression.convert_value_to_double", true);
        // These two flags are created but not stored in this class.
        factory.createBoolean("measurement.service.separate_public_internal_event_blacklisting", true);
        factory.createBoolean("measurement.service.ad_impression", true);
    }
}
