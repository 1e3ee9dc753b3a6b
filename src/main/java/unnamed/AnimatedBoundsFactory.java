/*
 * Builds a derived animated float from a boolean transition. Each side of the transition maps to
 * animationSpec when true and to 0 when false, and a transition animation is created between those
 * two values. A remembered AnimationLambda over that animation is then wrapped in derivedStateOf.
 * Each startGroup call is closed by a matching endGroup before the method returns, which keeps the
 * composer's groups balanced.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class AnimatedBoundsFactory extends FactoryBase {

    @Override
    public final ValueHolder3 create(Transition transitionState, String label, int animationSpec, Composer composer, int invalRead) {
        ComposerImpl composerImpl = (ComposerImpl)composer;
        composerImpl.startGroup(119461169);
        IndexedRememberFactory specFactory = new IndexedRememberFactory(animationSpec);
        int flags = invalRead & 14 | invalRead << 3 & 896;
        SpringSpec springSpec = SpringDefaults.defaultSpec;
        int transitionFlags = flags << 3 & 7168 | flags & 14;
        boolean x = (Boolean) transitionState.getCurrentState();
        composerImpl.startGroup(-1210845840);
        // With animationSpec 5 and a true current state, the start value is 5.0; a false state
        // gives 0.0.
        float initial = x ? animationSpec : 0.0F;
        composerImpl.endGroup(false);
        Float initialValue = initial;
        boolean y = (Boolean) transitionState.targetState.getValue();
        composerImpl.startGroup(-1210845840);
        float targetValue = y ? animationSpec : 0.0F;
        composerImpl.endGroup(false);
        TransitionInstance createTransition = Transitions.createTransition(transitionState, initialValue, targetValue,
                (TransitionAnimationSpec) specFactory.invoke(transitionState.getTransitionSpec(), composerImpl, 0),
                springSpec, composerImpl, transitionFlags & 14 | transitionFlags << 6 & 458752);
        boolean changed = ((invalRead & 7168 ^ 3072) > 2048 && composerImpl.changed(this) || (invalRead & 3072) == 2048)
                | composerImpl.changed(createTransition);
        Object remembered = composerImpl.rememberedValue();
        // The lambda is rebuilt only when this factory or the transition changed, or when nothing
        // has been remembered yet (the EMPTY sentinel), so other recompositions reuse the same
        // instance.
        if (changed || remembered == EmptyHolder.EMPTY) {
            remembered = new AnimationLambda(21, this, createTransition);
            composerImpl.updateRememberedValue(remembered);
        }

        DerivedStateImpl derivedState = SnapshotServices.derivedStateOf((Function0)remembered);
        composerImpl.endGroup(false);
        return derivedState;
    }
}
