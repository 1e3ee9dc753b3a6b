/*
 * Registers one boolean flag, defaulting to false, through a factory bound to the shared flag
 * content URI, and keeps it in a static field.
 */
package unnamed;

import android.net.Uri;

public final class FirstPartyFlags {
   public static final BooleanFlag removeConflictingApisDevFlag;

   static {
      Uri uri = FlagUris.contentUri();
      removeConflictingApisDevFlag = (new FlagFactory(uri, true, true)).createFlag("measurement.remove_conflicting_first_party_apis.dev", false);
   }
}
