/*
 * Scroll spec that animates with a fixed timed spec on a cubic Bézier curve and works out how far
 * to move from an offset, an item size and a container size.
 */
package unnamed;

public final class EaseFlingSpec implements ScrollSpec {
   public final TimedSpec easing = SpecFactory.timed(125, 0, new BezierCurve(0.25F, 0.1F, 0.25F, 1.0F), 2);

   @Override
   public final float calculateDistance(float offset, float size, float containerSize) {
      float distance = Math.abs(size + offset - offset);
      float target = 0.3F * containerSize - 0.0F * distance;
      // distance works out to the item's size, and target is 30% of the container. For container
      // 1000 the target is 300: size 800 passes 700 < 800 and returns offset − 200, while size 200
      // returns offset − 300.
      return offset - (distance <= containerSize && containerSize - target < distance ? containerSize - distance : target);
   }

   @Override
   public final AnimSpec animationSpec() {
      return this.easing;
   }
}
