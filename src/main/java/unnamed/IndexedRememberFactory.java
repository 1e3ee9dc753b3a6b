/*
 * Picks the animation spec for a visibility change inside a composer replace group. It builds a
 * tween from size and the default easing, wraps it in a DelayedSpec with the same size when the
 * scope's target is false, and returns it unwrapped when the target is true.
 */
package unnamed;

public final class IndexedRememberFactory extends LambdaBase implements SlotContent {
    public final int size;

    public IndexedRememberFactory(int i) {
        super(3);
        this.size = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        VisibilityScope vararg = (VisibilityScope) obj;
        Composer composer = (Composer) obj2;
        ((Number) obj3).intValue();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startReplaceGroup(2115989621);
        Easing easing = Easings.DEFAULT;
        int size = this.size;
        DurationSpec spec = Strings.tween(size, 0, easing, 2);
        DurationSpec result = !((Boolean) vararg.getTarget()).booleanValue() ? new DelayedSpec(spec, size) : spec;
        composerImpl.end(false);
        return result;
    }
}
