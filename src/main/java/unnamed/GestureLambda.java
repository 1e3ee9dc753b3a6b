/*
 * One lambda class with two behaviours, chosen by the constructor. Mode 0 scales an incoming
 * offset and stores it in a MutableValue. Mode 1 takes a frame time and advances a FlingAnimator.
 * Both return Unit.
 */
package unnamed;

public final class GestureLambda extends LambdaBase implements AnimationSpec{

    public final int mode;
    public final float scale;
    public final Object target;

    public GestureLambda(MutableValue v, float f) {
        super(1);
        mode = 0;
        scale = f;
        target = v;
    }

    public GestureLambda(FlingAnimator animationState, float scale) {
        super(1);
        mode = 1;
        this.target = animationState;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object p1) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        float scale = this.scale;
        Object target = this.target;
        switch (mode) {
            case 0:
                long packedValue = ((PackedOffset) p1).packedValue;
                float x = PackedOffset.unpackX(packedValue) * scale;
                float y = PackedOffset.unpackY(packedValue) * scale;
                final MutableValue f = (MutableValue)target;
                // The write is skipped when the scaled value equals the stored one; for example,
                // (10, 4) scaled by 2 is stored as (20, 8) only if (20, 8) is not already there.
                if (PackedOffset.unpackX(((PackedOffset)f.getValue()).packedValue) != x || PackedOffset.unpackY((((PackedOffset)f.getValue()).packedValue)) != y) {
                    long value2 = ComposeFloatUtils.packFloats(x, y);
                    f.setValue(new PackedOffset(value2));
                }
                break;
            default:
                long time = ((Number)p1).longValue();
                final FlingAnimator animationState = (FlingAnimator)target;
                if (animationState.isFinished()) break;
                // A start time of Long.MIN_VALUE means the animation has not started; the first
                // frame sets the start time and the state flag.
                if (animationState.tracker.getStartTime() == -9223372036854775808L) {
                    animationState.tracker.setStartTime(time);
                    animationState.state.flag.setValue(Boolean.TRUE);
                }

                long scaleTime = time - animationState.tracker.getStartTime();
                if (scale != 0.0f) {
                    // Elapsed time is divided by the scale; for example, 100 elapsed at scale 0.5
                    // becomes 200. A scale of 0 keeps the raw time, and updateTo is then told so.
                    scaleTime = MathExt.toLong((double)scaleTime / scale);
                }

                if (animationState.limit == null) {
                    animationState.offsetTracker.setStartTime(scaleTime);
                }

                animationState.updateTo(scaleTime, scale == 0.0f);
        }
        return unit;
    }
}
