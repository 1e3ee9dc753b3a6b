/*
 * Creates two boolean flags from one factory on the shared flag content URI, with defaults true
 * and false, and keeps only the second in a static field.
 */
package unnamed;

import android.net.Uri;

public final class MeasurementFlags2 {
   public static final BooleanFlag stopLgclidFlag;

   static {
      Uri uri = FlagUris.contentUri();
      FlagFactory factory = new FlagFactory(uri, true, true);
      factory.createFlag("measurement.gbraid_campaign.gbraid.client", true);
      stopLgclidFlag = factory.createFlag("measurement.gbraid_campaign.stop_lgclid", false);
   }
}
