/*
 * Recomposition lambda that redraws the selection UI with the captured controller and force flag,
 * discarding the flags argument and passing the stored changed mask with bit 1 set through
 * RecomposeFlags.updateChangedFlags.
 */
package unnamed;

public final class RecomposeAction extends LambdaBase implements Function2 {
    public final SelectionController state;
    public final boolean force;
    public final int changed;

    public RecomposeAction(SelectionController selectionController, boolean force, int changed) {
        super(2);
        this.state = selectionController;
        this.force = force;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        Composer composer = (Composer) composerArg;
        ((Number) flagsArg).intValue();
        int changedFlags = RecomposeFlags.updateChangedFlags(this.changed | 1);
        SelectionUi.draw(this.state, this.force, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
