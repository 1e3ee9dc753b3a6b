package unnamed;

/**
 * A single-argument function that captures an owner state; {@code kind}
 * selects what {@link #invoke(Object)} does.
 */
public final class BoundFunction1 extends LambdaBase implements el2 {
    // Selects the behavior of invoke
    public final int kind;
    // Captured owner state
    public final OwnerState owner;

    public BoundFunction1(OwnerState ownerState, int kind) {
        super(1);
        this.kind = kind;
        this.owner = ownerState;
    }

    /**
     * Invokes the function selected by {@code kind}.
     */
    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        OwnerState ownerState = this.owner;

        // Kind 0 returns a new ActionBuilder over the owner. Any other kind treats the argument as
        // a ScrollEvent, and a different type throws.
        switch (kind) {
            case 0:
                ScopeData scope = (ScopeData) obj;
                return new ActionBuilder(2, ownerState);
            default:
                // Runs the owner's action when its config is enabled
                ScrollEvent event = (ScrollEvent) obj;
                // The action runs only when the owner's config is enabled; sm6.a is returned
                // either way.
                if (ownerState.config.enabled) {
                    ownerState.action.invoke();
                }
                return sm6.a;
        }
    }
}
