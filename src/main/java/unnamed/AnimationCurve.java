/*
 * Contract for a timed curve: its duration, a float-to-float interpolation and a finished flag.
 */
package unnamed;

public interface AnimationCurve
{
    float getDuration();
    
    float getInterpolation(final float p0);

    boolean isFinished();
}
