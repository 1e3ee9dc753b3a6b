/*
 * Holds the point of a path move-to step as an x, y value and passes type code 3 to PathSegment.
 */
package unnamed;

public final class MoveToSegment extends PathSegment {
   public final float x;
   public final float y;

   public MoveToSegment(float x, float y) {
      super(3);
      this.x = x;
      this.y = y;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MoveToSegment)) {
         return false;
      } else {
         MoveToSegment segment = (MoveToSegment)other;
         // Float.compare makes NaN equal to itself and keeps 0.0 and -0.0 apart, unlike ==.
         if (Float.compare(this.x, segment.x) != 0) {
            return false;
         } else {
            return Float.compare(this.y, segment.y) == 0;
         }
      }
   }

   public final int hashCode() {
      int xHash = Float.hashCode(this.x);
      return Float.hashCode(this.y) + xHash * 31;
   }

   public final String toString() {
      StringBuilder builder = (new StringBuilder("MoveTo(x=")).append(this.x).append(", y=");
      float y = this.y;
      // JsonBuilder.appendAndClose adds y and the closing ')'.
      return JsonBuilder.appendAndClose(builder, y, ')');
   }
}
