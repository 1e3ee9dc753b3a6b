/*
 * Composable modifier factory that crossfades between content and placeholder according to
 * showPlaceholder. It remembers three empty value holders, a float state, a path and a boolean
 * transition state. It then drives the transition toward showPlaceholder and derives two opposing
 * alpha animations whose specs come from contentFunction and placeholderFunction. While a
 * placeholder is showing or still fading, an infinite 0-to-1 animation feeds the float state. All
 * of these are handed to a PlaceholderDrawer, and the modifier built from it is remembered until
 * backgroundColor, alignment or shape changes.
 */
package unnamed;

public final class PlaceholderCrossfadeModifier extends Lambda implements SlotContent {
    public final SlotContent contentFunction;
    public final SlotContent placeholderFunction;
    public final ShapeSpec shape;
    public final boolean showPlaceholder;
    public final long backgroundColor;
    public final OutlineFactory alignment;

    public PlaceholderCrossfadeModifier(SlotContent content, SlotContent placeholder, ShapeSpec shape,
                                        boolean showPlaceholder, long backgroundColor, OutlineFactory alignment) {
        super(3);
        this.contentFunction = content;
        this.placeholderFunction = placeholder;
        this.shape = shape;
        this.showPlaceholder = showPlaceholder;
        this.backgroundColor = backgroundColor;
        this.alignment = alignment;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        Modifier accumulator = (Modifier) arg1;
        Composer composer = (Composer) arg2;
        ((Number) arg3).intValue();

        // Throws NullPointerException when the incoming modifier is null.
        accumulator.getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startReplaceGroup(-1214629560);
        composerImpl.startReplaceGroup(804161266);
        // Each remembered slot follows one pattern: rememberedValue returns EmptyHolder.EMPTY on
        // first composition, so the object is created and stored, and later compositions get the
        // same instance back; each startReplaceGroup needs its matching end(false).
        Object obj = composerImpl.rememberedValue();
        Object cc = EmptyHolder.EMPTY;
        if (obj == cc) {
            obj = new ValueHolder();
            composerImpl.updateRememberedValue(obj);
        }
        ValueHolder gap2Start = (ValueHolder) obj;
        composerImpl.end(false);
        composerImpl.startReplaceGroup(804161321);
        obj = composerImpl.rememberedValue();
        if (obj == cc) {
            obj = new ValueHolder();
            composerImpl.updateRememberedValue(obj);
        }
        ValueHolder gap1Start = (ValueHolder) obj;
        composerImpl.end(false);
        composerImpl.startReplaceGroup(804161379);
        obj = composerImpl.rememberedValue();
        if (obj == cc) {
            obj = new ValueHolder();
            composerImpl.updateRememberedValue(obj);
        }
        ValueHolder bottomEdgeStart = (ValueHolder) obj;
        composerImpl.end(false);
        composerImpl.startReplaceGroup(804161492);
        obj = composerImpl.rememberedValue();
        if (obj == cc) {
            obj = StateFactories.floatState(0.0F);
            composerImpl.updateRememberedValue(obj);
        }
        MutableValue state = (MutableValue) obj;
        composerImpl.end(false);
        composerImpl.startReplaceGroup(804161591);
        obj = composerImpl.rememberedValue();
        boolean showState = this.showPlaceholder;
        if (obj == cc) {
            obj = new TransitionState(showState);
            composerImpl.updateRememberedValue(obj);
        }
        TransitionState contentVisible = (TransitionState) obj;
        composerImpl.end(false);
        // The remembered state keeps its initial value, so the new target must be pushed on every
        // composition for the transition to run.
        contentVisible.setTargetState(showState);
        Transition contentMotion = Transitions.updateTransition(contentVisible, "placeholder_crossfade", composerImpl, 0x30);
        Converter spec2 = Converters.FLOAT;
        Object contentMotionState = contentMotion.getCurrentState();
        StateValue targetState = contentMotion.targetState;
        boolean startValue = (Boolean) contentMotionState;
        composerImpl.startReplaceGroup(-2085173843);
        // Maps the boolean state to alpha: true gives 1 and false gives 0, so with showPlaceholder
        // true this animation heads to 1.
        float fstart = startValue ? 1.0F : 0.0F;
        composerImpl.end(false);
        Float start = fstart;
        boolean endValue = (Boolean) targetState.getValue();
        composerImpl.startReplaceGroup(-2085173843);
        float fend = endValue ? 1.0F : 0.0F;
        composerImpl.end(false);
        Float end = fend;
        Segment contentScope = contentMotion.getSegment();
        SlotContent slotContent = this.contentFunction;
        // The content function is called with the transition segment and must return a FiniteSpec,
        // which sets how this alpha animates.
        TransitionAnimation contentAlpha = Transitions.createAnimation(contentMotion, start, end, (FiniteSpec) slotContent.invoke(contentScope, composerImpl, 0), spec2, composerImpl, 0x30000);

        // Placeholder alpha is the inverse of the content alpha
        startValue = (Boolean) contentMotion.getCurrentState();
        composerImpl.startReplaceGroup(992792551);
        // Reversed mapping, true gives 0 and false gives 1, so the two alphas move in opposite
        // directions.
        fstart = startValue ? 0.0F : 1.0F;
        composerImpl.end(false);
        start = fstart;
        endValue = (Boolean) targetState.getValue();
        composerImpl.startReplaceGroup(992792551);
        fend = endValue ? 0.0F : 1.0F;
        composerImpl.end(false);
        end = fend;
        Segment placeholderScope = contentMotion.getSegment();
        TransitionAnimation placeholderAlpha = Transitions.createAnimation(contentMotion, start, end, (FiniteSpec) this.placeholderFunction.invoke(placeholderScope, composerImpl, 0), spec2, composerImpl, 0x30000);

        ShapeSpec shapeSpec = this.shape;
        RepeatableSpec alphaTarget = shapeSpec.repeatSpec;

        composerImpl.startReplaceGroup(804162378);
        // The infinite animation keeps updating the float state while showPlaceholder is true or
        // the alpha named contentAlpha is still at least 0.01; for example, after switching to
        // false, the updates stop once that alpha falls from 1 below 0.01, and the state keeps its
        // last value.
        if (showState || ((Number) contentAlpha.getValue()).floatValue() >= 0.01F) {
            state.setValue(((Number) InfiniteTransitions.animateFloat(InfiniteTransitions.rememberInfiniteTransition(null, composerImpl, 1), 0.0F, 1.0F, alphaTarget, null, composerImpl, 4536, 8).valueState.getValue()).floatValue());
        }
        composerImpl.end(false);

        composerImpl.startReplaceGroup(804162715);
        obj = composerImpl.rememberedValue();
        if (obj == cc) {
            obj = Paths.create();
            composerImpl.updateRememberedValue(obj);
        }
        GraphicsPath drawParams = (GraphicsPath) obj;
        composerImpl.end(false);

        composerImpl.startReplaceGroup(804162740);
        // Rebuilds only when backgroundColor, alignment or shape changes; the holders, float state
        // and animations are passed as objects, so the same drawer keeps those references across
        // recompositions.
        boolean changed = composerImpl.changed(this.backgroundColor);
        OutlineFactory alignment = this.alignment;
        changed |= composerImpl.changedInstance(alignment);
        changed |= composerImpl.changedInstance(shapeSpec);
        obj = composerImpl.rememberedValue();
        if (changed || obj == cc) {
            PlaceholderDrawer clipContents = new PlaceholderDrawer(drawParams, bottomEdgeStart, alignment, this.backgroundColor, shapeSpec, gap1Start, gap2Start, placeholderAlpha, contentAlpha, state);
            obj = androidx.compose.ui.draw.a.c(accumulator, clipContents);
            composerImpl.updateRememberedValue(obj);
        }
        Modifier result = (Modifier) obj;
        composerImpl.end(false);

        // Closes the outer replace group started before the first remembered slot.
        composerImpl.end(false);
        return result;
    }
}
