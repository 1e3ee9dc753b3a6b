/*
 * Mutable record of one motion sample: a timestamp, a velocity and a duration, with no behaviour
 * of its own.
 */
package unnamed;

public final class MotionSample
{
    public long timestamp;
    public float velocity;
    public long duration;
}
