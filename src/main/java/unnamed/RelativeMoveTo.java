/*
 * Path segment storing a float dx, dy pair and passing 3 to PathSegment, with equals, hashCode and
 * toString over both offsets.
 */
package unnamed;

public final class RelativeMoveTo extends PathSegment {
   public final float dx;
   public final float dy;

   public RelativeMoveTo(float dx, float dy) {
      super(3);
      this.dx = dx;
      this.dy = dy;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RelativeMoveTo)) {
         return false;
      } else {
         RelativeMoveTo move = (RelativeMoveTo)other;
         // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
         if (Float.compare(this.dx, move.dx) != 0) {
            return false;
         } else {
            return Float.compare(this.dy, move.dy) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Consistent with equals, since both rest on the float bits; for example, dx=0.0 and dx=-0.0
      // hash differently.
      int dxHash = Float.hashCode(this.dx) * 31;
      int dyHash = Float.hashCode(this.dy);
      return dxHash + dyHash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder("RelativeMoveTo(dx=")).append(this.dx).append(", dy=");
      return JsonBuilder.finish(builder, this.dy, ')');
   }
}
