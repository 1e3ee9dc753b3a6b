/*
 * Registers two measurement flags under the base flag URI when the class loads. Only the
 * storage-consent version flag, which defaults to 203600, is kept.
 */
package unnamed;

import android.net.Uri;

public final class ConsentFlags {

  public static final ConfigFlag STORAGE_CONSENT_FLAG;

  static {
    Uri uri = FlagUris.getBaseUri();
    FlagBuilder builder = new FlagBuilder(uri, true, true);
    builder.createBooleanFlag("measurement.client.3p_consent_state_v1", true);
    STORAGE_CONSENT_FLAG = builder.createLongFlag(203600L, "measurement.service.storage_consent_support_version");
  }
}
