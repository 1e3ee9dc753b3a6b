/*
 * Packs the arguments for one of several composable host calls into a two-argument function
 * object. On invoke, it picks the call by kind and forwards the stored fields along with the
 * Composer given as the first argument. The second argument is cast to Number, but its value is
 * not used. Instead, one stored int has its low bit set and is passed through
 * StateLayerDefaults.shuffleBits. The first two constructors fix kind at 3 and 2, so only the
 * third one can reach cases 0 and 1.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class ComposableLambda extends LambdaBase implements Function2 {
    /**
     * Selects the branch in invoke: 0 and 1 are the two FunctionBase-style calls, 2 is the
     * list-item call, and any other value falls to the content call.
     */
    public final int kind;

    public final Object first;

    public final int firstInt;

    public final Object second;

    public final Object third;

    public final int secondInt;

    /**
     * Kind 3 lands in the default branch: first and firstInt go unchanged to ContentHost.host, and
     * secondInt becomes the flags.
     */
    public ComposableLambda(Object first, int firstInt, Content content, ComposableLambdaImpl lambda, int secondInt) {
        super(2);
        kind = 3;
        this.first = first;
        this.firstInt = firstInt;
        second = content;
        third = lambda;
        this.secondInt = secondInt;
    }

    /**
     * For kind 2, firstInt is passed as a plain argument to ListItemHost.host, while secondInt is
     * turned into the flags.
     */
    public ComposableLambda(ListState listState, Object second, int firstInt, Object third, int secondInt) {
        super(2);
        kind = 2;
        first = listState;
        this.second = second;
        this.firstInt = firstInt;
        this.third = third;
        this.secondInt = secondInt;
    }

    /**
     * The caller chooses kind here, and invoke then casts first, second and third to the types
     * that branch expects, for example Function0 and Painter for kind 0.
     */
    public ComposableLambda(FunctionBase first, Object second, FunctionBase third, int firstInt, int secondInt, int kind) {
        super(2);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            // Cases 0 and 1 shuffle firstInt and pass secondInt unchanged; for example, firstInt 6
            // becomes 6 | 1 = 7 before shuffleBits.
            case 0: {
                Composer composer = (Composer) p0;
                ((Number) p1).intValue();
                PainterHost.host((Function0) first, (Painter) second, (ComposableLambdaImpl) third, composer, StateLayerDefaults.shuffleBits(firstInt | 1), secondInt);
                return unit;
            }
            case 1: {
                Composer composer = (Composer) p0;
                ((Number) p1).intValue();
                androidx.compose.ui.viewinterop.a.b((AnimationSpec) first, (Modifier) second, (AnimationSpec) third, composer, StateLayerDefaults.shuffleBits(firstInt | 1), secondInt);
                return unit;
            }
            case 2: {
                Composer composer = (Composer) p0;
                ((Number) p1).intValue();
                ListState listState = (ListState) first;
                // Here the roles swap: secondInt is forced odd and shuffled, and firstInt stays a
                // plain argument.
                int updateChangedFlags = StateLayerDefaults.shuffleBits(secondInt | 1);
                ListItemHost.host(listState, second, firstInt, third, composer, updateChangedFlags);
                return unit;
            }
            // Reached by kind 3 from the first constructor and by any kind other than 0, 1 or 2.
            default: {
                Composer composer = (Composer) p0;
                ((Number) p1).intValue();
                Content content = (Content) second;
                ComposableLambdaImpl lambda = (ComposableLambdaImpl) third;
                int updateChangedFlags = StateLayerDefaults.shuffleBits(secondInt | 1);
                ContentHost.host(first, firstInt, content, lambda, composer, updateChangedFlags);
                return unit;
            }
        }
    }
}
