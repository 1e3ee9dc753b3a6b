/*
 * Wraps a call to ComposableRenderer.render as a two-argument function: the first argument is the
 * Composer, the captured modifier, content and default flags are passed along, and Unit is
 * returned.
 */
package unnamed;

public final class ComposableCallback extends LambdaBase implements Function2 {
    public final Modifier state;
    public final Function2 content;
    public final int changed;
    public final int defaultFlags;

    public ComposableCallback(Modifier modifier, Function2 content, int i, int i2) {
        super(2);
        this.state = modifier;
        this.content = content;
        this.changed = i;
        this.defaultFlags = i2;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Composer composer2 = (Composer) first;
        ((Number) second).intValue();
        // The second argument's int value is read and discarded; render gets the stored changed
        // value ORed with 1 and run through StateLayerDefaults.shuffleBits.
        int $changed = StateLayerDefaults.shuffleBits(this.changed | 1);
        int defaultFlgs = this.defaultFlags;
        ComposableRenderer.render(this.state, this.content, composer2, $changed, defaultFlgs);
        return Unit.INSTANCE;
    }
}
