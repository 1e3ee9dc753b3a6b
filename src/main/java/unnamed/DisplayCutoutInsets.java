/*
 * Insets implementation that adds display cutout handling over the platform WindowInsets it holds:
 * it reports the cutout wrapped, or null when there is none, and consumes it into a new wrapper.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends ConsumableInsetsImpl {
   public DisplayCutoutInsets(InsetsWrapper wrapper, DisplayCutoutInsets other) {
      super(wrapper, other);
   }

   public DisplayCutoutInsets(InsetsWrapper wrapper, WindowInsets insets) {
      super(wrapper, insets);
   }

   @Override
   public InsetsWrapper consumeCutout() {
      // Passes null as the first argument; the consumed insets come back as a fresh wrapper, and
      // this object keeps its own insets.
      return InsetsWrapper.of(null, this.platformInsets.consumeDisplayCutout());
   }

   @Override
   public boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof DisplayCutoutInsets)) {
         return false;
      } else {
         DisplayCutoutInsets other = (DisplayCutoutInsets)object;
         // Equal only when platform, root and visible insets all match; hashCode uses just the
         // platform insets, which equal objects always share.
         return Objects.equals(this.platformInsets, other.platformInsets) && Objects.equals(this.rootInsets, other.rootInsets) && InsetsImpl.sameInsets(this.visibleInsets, other.visibleInsets);
      }
   }

   @Override
   public CutoutInfo getCutout() {
      DisplayCutout cutout = this.platformInsets.getDisplayCutout();
      CutoutInfo info;
      if (cutout == null) {
         info = null;
      } else {
         info = new CutoutInfo(cutout);
      }

      return info;
   }

   @Override
   public int hashCode() {
      return this.platformInsets.hashCode();
   }
}
