/*
 * Resets the path with extent scale × size and angles 180 and 90, then draws a line to (extent,
 * 0); scale 2 and size 10 end at (20, 0).
 */
package unnamed;

public final class DiagonalCorner extends CornerStyle {
   @Override
   public final void buildCornerPath(VectorPathBuilder path, float scale, float size) {
      scale *= size;
      path.reset(scale, 180.0F, 90.0F);
      size = (float)scale;
      path.lineTo((float)(Math.sin(Math.toRadians(90.0D)) * (double)size), (float)(Math.sin(Math.toRadians(0.0D)) * (double)size));
   }
}
