/*
 * Composable three-argument function that turns a modifier into a key-event modifier. It remembers
 * a KeyCombiner and a KeyMapping across recompositions and builds a fresh KeyEventProcessor from
 * its captured fields plus those two. It then remembers a function reference to the processor's
 * process method and passes it to the key modifier factory. The reference is rebuilt only when the
 * composer reports the processor as changed or nothing is stored yet.
 */
package unnamed;

public final class KeyEventHandlerLambda extends LambdaBase implements SlotContent {
    public final int flags;

    public final boolean focusable;

    public final FieldShape shape;

    public final FieldColors colors;

    public final TextFieldValue tracker;

    public final FieldScope scope;

    public final AnimationSpec parent;

    public final SelectionController source;

    public final boolean enabled;

    public KeyEventHandlerLambda(FieldScope fieldScope, SelectionController indicatorAnimator, TextFieldValue cursorAnimation, boolean z, boolean z2, FieldColors fieldColors, FieldShape fieldShape, AnimationSpec animationSpec, int i) {
        super(3);
        this.scope = fieldScope;
        this.source = indicatorAnimator;
        this.tracker = cursorAnimation;
        this.enabled = z;
        this.focusable = z2;
        this.colors = fieldColors;
        this.shape = fieldShape;
        this.parent = animationSpec;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Modifier modifier = (Modifier) obj;
        ComposerImpl composer = (ComposerImpl) obj2;
        ((Number) obj3).intValue();
        // Each rememberedValue call reads the next slot inside this group, so the three reads must
        // stay in this order and pair with the endReplaceGroup below.
        composer.startReplaceGroup(851809892);
        Object remembered = composer.rememberedValue();
        Sentinel empty = EmptyHolder.EMPTY;
        // EMPTY means no value is stored yet, as on first composition; the new instance is stored,
        // and later compositions get the same one back.
        if (remembered == empty) {
            remembered = new KeyCombiner();
            composer.updateRememberedValue(remembered);
        }
        KeyCombiner keyCombiner = (KeyCombiner) remembered;
        Object remembered2 = composer.rememberedValue();
        if (remembered2 == empty) {
            remembered2 = new KeyMapping();
            composer.updateRememberedValue(remembered2);
        }
        KeyMapping keyMapping = (KeyMapping) remembered2;
        KeyEventProcessor processor = new KeyEventProcessor(this.scope, this.source, this.tracker, this.enabled, this.focusable, keyCombiner, this.colors, this.shape, keyMapping, this.parent, this.flags);
        // The processor is new on every call, so the composer's comparison with the last recorded
        // value decides whether the stored reference is replaced.
        boolean changed = composer.changed(processor);
        Object remembered3 = composer.rememberedValue();
        if (changed || remembered3 == empty) {
            FunctionRef reference = new FunctionRef(1, processor, KeyEventProcessor.class, "process", "process-ZmokQxo(Landroid/view/KeyEvent;)Z", 0, 2);
            composer.updateRememberedValue(reference);
            remembered3 = reference;
        }
        Modifier modifierA = androidx.compose.ui.input.key.a.a((AnimationSpec) (CallableRef) remembered3);
        composer.endReplaceGroup(false);
        return modifierA;
    }
}
