/*
 * A two-argument function object that captures an overlay modifier, a target alpha and a packed
 * content color. When invoked with a composer, it redraws OverlayContent with those same values.
 */
package unnamed;

public final class TimedAction extends LambdaBase implements sl2 {
    public final m04 $previousOverlayModifier;
    public final float $previousTargetAlpha;
    public final long $previousTargetContentColor;

    public TimedAction(m04 modifier, float alpha, long contentColor, int changed) {
        // The 2 matches the two parameters that invoke takes.
        super(2);
        this.$previousOverlayModifier = modifier;
        this.$previousTargetAlpha = alpha;
        this.$previousTargetContentColor = contentColor;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        v21 composer = (v21) obj;
        ((Number) obj2).intValue();
        int flags = ChangedFlags.update(439);
        OverlayContent.draw(this.$previousOverlayModifier, this.$previousTargetAlpha, this.$previousTargetContentColor, composer, flags);
        return sm6.a;
    }
}
