/*
 * Captures a card's painter, modifier, colors, flags, elevation and content, so that a later
 * two-argument call can render it. invoke takes the composer and an integer and forwards
 * everything to Card.render.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class CardLambda extends LambdaBase implements Function2 {
    public final Function0 painter;
    public final Modifier modifier;
    public final long containerColor;
    public final long contentColor;
    public final int flags;
    public final float elevation;
    public final AnimationSpec content;
    public final int changedFlags;

    public CardLambda(Function0 painter, Modifier modifier,
                      long containerColor, long contentColor,
                      int flags, float elevation,
                      AnimationSpec content, int changedFlags) {
        super(2);
        this.painter = painter;
        this.modifier = modifier;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.flags = flags;
        this.elevation = elevation;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object integer) {
        Composer comp = (Composer) composer;
        // Bit 0 of the stored changed flags is set before StateLayerDefaults.shuffleBits derives
        // the value passed to Card.render. The integer argument is unboxed, but its value is not
        // used.
        int changed = StateLayerDefaults.shuffleBits(changedFlags | 1);
        ((Number) integer).intValue();
        Card.render(
                painter, modifier, containerColor, contentColor, flags, elevation, content, comp, changed
        );
        return Unit.INSTANCE;
    }
}
