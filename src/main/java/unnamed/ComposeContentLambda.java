/*
 * A two-argument function object that, when invoked with a Composer and an int, renders the screen
 * through ScreenComposables.render using the model, actions and modifier captured at construction,
 * then returns Unit.
 */
package unnamed;

public final class ComposeContentLambda extends LambdaBase implements Function2 {
    public final int index;
    public final ScreenModel context;
    public final ScreenActions callback;
    public final Modifier modifier;
    public final int flags;

    public ComposeContentLambda(ScreenModel context, ScreenActions callback, Modifier modifier, int flags, int index) {
        super(2);
        this.index = index;
        this.context = context;
        this.callback = callback;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Unit unit = Unit.INSTANCE;
        Modifier modifier = this.modifier;
        ScreenActions callback = this.callback;
        ScreenModel context = this.context;
        // The first argument must be a Composer and the second a Number, or these casts throw
        // ClassCastException.
        Composer composer = (Composer) arg1;
        ((Number) arg2).intValue();
        // The flags passed on always have bit 0 set before StateLayerDefaults.shuffleBits
        // transforms them; for flags 6 the value given to shuffleBits is 7.
        if (index == 0) {
            ScreenComposables.render(context, callback, modifier, composer, StateLayerDefaults.shuffleBits(flags | 1));
        } else if (index == 1) {
            ScreenComposables.render(context, callback, modifier, composer, StateLayerDefaults.shuffleBits(flags | 1));
        } else {
            ScreenComposables.render(context, callback, modifier, composer, StateLayerDefaults.shuffleBits(flags | 1));
        }
        return unit;
    }
}
