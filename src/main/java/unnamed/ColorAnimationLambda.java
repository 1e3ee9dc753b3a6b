/*
 * A one-argument function whose behaviour depends on which constructor built it. Mode 0 writes
 * rotation, scale, alpha and offset into a MutableRenderState from a toggle flag, animated values
 * and a ColorState. Mode 1 sets two flags and passes the argument to a StateHolder. The fields are
 * stored as Object and cast back by mode in invoke, which returns Unit.INSTANCE in both modes.
 */
package unnamed;

public final class ColorAnimationLambda extends LambdaBase implements UnaryFunction {
    public final Object transitionA;
    public final Object transitionB;
    public final Object stateHolder;
    public final boolean expanded;
    public final Object callback;
    public final int mode;

    public ColorAnimationLambda(boolean expanded, ToggleState toggleState, ColorState colorState, AnimatedFloat floatState, AnimatedFloat floatState2) {
        super(1);
        this.mode = 0;
        this.expanded = expanded;
        this.transitionA = toggleState;
        this.transitionB = colorState;
        this.stateHolder = floatState;
        this.callback = floatState2;
    }

    public ColorAnimationLambda(Flag flag, Flag flag2, StateHolder stateHolder, boolean enabled, Callback callback) {
        super(1);
        this.mode = 1;
        this.transitionA = flag;
        this.transitionB = flag2;
        this.stateHolder = stateHolder;
        this.expanded = enabled;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit = Unit.INSTANCE;
        boolean expanded = this.expanded;
        Object holder = this.stateHolder;
        switch (this.mode) {
            case 0:
                ToggleState toggleState = (ToggleState) this.transitionA;
                MutableRenderState mutableRenderState = (MutableRenderState) ((RenderTarget) p0);
                ValueHolder3 scaleState = (ValueHolder3) holder;
                BooleanState booleanState = toggleState.flag;
                float f = 1.0f;
                // When expanded, the toggle flag picks fixed values: rotation and scale are 1.0 if
                // the flag is set and 0.8 otherwise, and alpha is 1.0 or 0.0. When not expanded,
                // rotation and scale both take the animated value in stateHolder, and alpha takes
                // the one in callback.
                mutableRenderState.setRotation(!expanded ? ((Number) scaleState.getValue()).floatValue() : ((Boolean) booleanState.getValue()).booleanValue() ? 1.0f : 0.8f);
                mutableRenderState.setScale(!expanded ? ((Number) scaleState.getValue()).floatValue() : ((Boolean) booleanState.getValue()).booleanValue() ? 1.0f : 0.8f);
                mutableRenderState.setAlpha(!expanded ? ((Number) ((ValueHolder3) this.callback).getValue()).floatValue() : !((Boolean) booleanState.getValue()).booleanValue() ? 0.0f : f);
                // The offset always comes from the ColorState value, whatever the expanded state.
                mutableRenderState.setOffset(((TransformValue) ((ColorState) this.transitionB).getValue()).value);
                break;
            default:
                // Both flags are set to true before updateState runs with the argument, the stored
                // boolean and the callback.
                StackEntry it = (StackEntry) p0;
                ((Flag) this.transitionA).value = true;
                ((Flag) this.transitionB).value = true;
                ((StateHolder) holder).updateState(it, expanded, (Callback) this.callback);
                break;
        }
        return unit;
    }
}
