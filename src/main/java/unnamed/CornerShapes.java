/*
 * Factory helpers that build a CornerShape from four per-corner sizes, either fixed values or one
 * shared percentage. defaultCornerShape is a uniform 50 percent shape.
 */
package unnamed;

public abstract class CornerShapes {
   public static final CornerShape defaultCornerShape = uniform(50);

   public static final CornerShape corners(float topStart, float topEnd, float bottomEnd, float bottomStart) {
      return new CornerShape(new FixedCornerSize(topStart), new FixedCornerSize(topEnd), new FixedCornerSize(bottomEnd), new FixedCornerSize(bottomStart));
   }

   public static final CornerShape uniform(int percent) {
      // One size object is shared by all four corners.
      PercentCornerSize size = new PercentCornerSize(percent);
      return new CornerShape(size, size, size, size);
   }

   public static final CornerShape uniformFixed(float value) {
      FixedCornerSize size = new FixedCornerSize(value);
      return new CornerShape(size, size, size, size);
   }
}
