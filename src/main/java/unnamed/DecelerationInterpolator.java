/*
 * Produces positions for a motion that slows at a constant rate until it stops, starting at
 * startPosition with initialVelocity. getInterpolation computes the position at the given time and
 * writes the velocity at that time into the layout's v0 field, which getVelocity reads back, so
 * getVelocity reports the last interpolated time.
 */
package unnamed;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class DecelerationInterpolator
  extends MotionVelocityInterpolator
{
  public final MotionLayout motionLayout;
  public float deceleration;
  public float initialVelocity;
  public float startPosition;
  
  public DecelerationInterpolator(MotionLayout paramMotionLayout)
  {
    this.motionLayout = paramMotionLayout;
    initialVelocity = 0.0f;
    startPosition = 0.0f;
  }
  
  @Override
  public final float getVelocity()
  {
    return this.motionLayout.v0;
  }
  
  @Override
  public final float getInterpolation(float paramFloat)
  {
    // Time is clamped at velocity over deceleration, the moment the speed reaches zero, so the
    // position holds after that; e.g. velocity 2, deceleration 1 and time 3 clamp to 2, giving v0
    // 0 and position 2*2 - 1*4/2 = 2 past startPosition.
    if (initialVelocity > 0.0f)
    {
      if (initialVelocity / deceleration < paramFloat) {
        paramFloat = initialVelocity / deceleration;
      }
      motionLayout.v0 = (initialVelocity - deceleration * paramFloat);
      return initialVelocity * paramFloat - deceleration * paramFloat * paramFloat / 2.0F + startPosition;
    }
    // Zero or negative velocity uses the same formula with the signs flipped; at zero velocity the
    // clamp time is zero, so the result is startPosition.
    if (-initialVelocity / deceleration < paramFloat) {
      paramFloat = -initialVelocity / deceleration;
    }
    motionLayout.v0 = (initialVelocity + deceleration * paramFloat);
    return initialVelocity * paramFloat + deceleration * paramFloat * paramFloat / 2.0F + startPosition;
  }
}
