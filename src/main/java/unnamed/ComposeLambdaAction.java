/*
 * Recomposition lambda that calls one of four composable content functions again with arguments
 * captured at construction, chosen by kind. The context menu constructor fixes kind 1 and the list
 * item constructor kind 2, while the general constructor takes kind as given. There, 0 goes to
 * ActionRow and any value other than 0, 1 or 2 goes to ButtonLayout. invoke takes the composer,
 * reads and discards the flags number, and passes the stored changed mask with bit 1 set through
 * RecomposeFlags.updateChangedFlags.
 */
package unnamed;

public final class ComposeLambdaAction extends LambdaBase implements Function2 {
    public final int kind;
    public final Function0 callback;
    /**
     * arg0 and arg1 change meaning with kind, e.g. arg0 holds the menu state for kind 1 but the
     * colors for kind 2.
     */
    public final Object arg1;
    public final Object arg0;
    public final FunctionBase arg2;
    public final int changed;

    public ComposeLambdaAction(ContextMenuState contextMenuState, Function0 callback, Modifier modifier, ComposableContent content, int changed) {
        super(2);
        this.kind = 1;
        this.arg0 = contextMenuState;
        this.callback = callback;
        this.arg1 = modifier;
        this.arg2 = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        int changed = this.changed;
        FunctionBase functionBase = this.arg2;
        Object first = this.arg0;
        Object second = this.arg1;
        Function0 function0 = this.callback;
        switch (kind) {
            // Each branch casts the captured objects to that target's parameter types, so the
            // objects stored must match the kind.
            case 0:
                Composer composer = (Composer) composerArg;
                ((Number) flagsArg).intValue();
                ActionRow.content(function0, (Modifier) second, (RowOptions) first, (ComposableLambdaImpl) functionBase, composer, RecomposeFlags.updateChangedFlags(changed | 1));
                return unit;
            case 1:
                Composer composer2 = (Composer) composerArg;
                ((Number) flagsArg).intValue();
                ContextMenuArea.content((ContextMenuState) first, function0, (Modifier) second, (ComposableContent) functionBase, composer2, RecomposeFlags.updateChangedFlags(changed | 1));
                return unit;
            case 2:
                Composer composer3 = (Composer) composerArg;
                ((Number) flagsArg).intValue();
                ListItemLayout.content((ListItemState) second, function0, (ListItemColors) first, (ComposableContent) functionBase, composer3, RecomposeFlags.updateChangedFlags(changed | 1));
                return unit;
            default:
                Composer composer4 = (Composer) composerArg;
                ((Number) flagsArg).intValue();
                ButtonLayout.content(function0, (ButtonPadding) second, (ButtonColorSet) first, (ComposableLambdaImpl) functionBase, composer4, RecomposeFlags.updateChangedFlags(changed | 1));
                return unit;
        }
    }

    /**
     * General constructor: the objects passed as second and first must fit the casts in the branch
     * for the given kind, or invoke fails with ClassCastException.
     */
    public ComposeLambdaAction(Function0 callback, Object second, Object first, ComposableLambdaImpl composableLambdaImpl, int changed, int kind) {
        super(2);
        this.kind = kind;
        this.callback = callback;
        this.arg1 = second;
        this.arg0 = first;
        this.arg2 = composableLambdaImpl;
        this.changed = changed;
    }

    public ComposeLambdaAction(ListItemState itemState, Function0 callback, ListItemColors colors, ComposableContent content, int changed) {
        super(2);
        this.kind = 2;
        this.arg1 = itemState;
        this.callback = callback;
        this.arg0 = colors;
        this.arg2 = content;
        this.changed = changed;
    }
}
