/*
 * Groups several two-argument composable and animation callbacks under one Function2 class.
 * caseIndex chooses the branch, and slotState, slotModifier and slotContent hold the three
 * captured values, cast differently in each branch. Most branches take a Composer and an int of
 * change flags. Cases 0, 2, 3, 5 and 7 forward the captured values to a helper, together with a
 * flags value from StateLayerDefaults.shuffleBits, while case 1, case 4 and the default branch
 * check whether the group may be skipped. Case 4 and the default branch emit one layout node
 * themselves and compose their content inside it. Case 6 instead takes two floats and advances a
 * decay animation, and every call returns Unit.INSTANCE.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
public final class ComposeSlotLambda extends LambdaBase implements Function2 {
    public final int caseIndex;
    /**
     * The first captured value; its type depends on the branch, for example a Modifier in cases 3
     * and 4 and a FloatHolder in case 6.
     */
    public final Object slotState;
    public final Object slotModifier;
    public final Object slotContent;

    @Override
    public final Object invoke(Object o1, Object o2) {
        int caseId = this.caseIndex;
        Unit unit = Unit.INSTANCE;
        Object onAction = this.slotContent;
        Object wrapContentWidth = this.slotModifier;
        Object title = this.slotState;
        switch (caseId) {
            case 0:
                Composer composer = (Composer) o1;
                ((Number) o2).intValue();
                ComposeFloatUtils.ContentWithModifier$lambda$0(
                        (LifecycleOwner) title,
                        (AnimationSpec) wrapContentWidth,
                        (Function0) onAction,
                        composer,
                        StateLayerDefaults.shuffleBits(1));
                break;
            case 1:
                Composer composer3 = (Composer) o1;
                int changedFlags = ((Number) o2).intValue();
                // Reads bits 0 and 1 of the flags: a value of 2 in those bits means nothing
                // changed, and bit 0 is passed as the force flag. Flags 2 give changed false and
                // force 0, which lets shouldExecute skip; flags 3 give changed true and force 1.
                boolean changed = (changedFlags & 3) != 2;
                int forceFlag = changedFlags & 1;
                ComposerImpl composerImpl1 = (ComposerImpl) composer3;
                if (composerImpl1.shouldExecute(forceFlag, changed)) {
                    CompositionLocals.provideLocals(
                            (ProvidedValue) title,
                            (ComposableBlock) wrapContentWidth,
                            (Function2) onAction,
                            composerImpl1,
                            0);
                } else {
                    composerImpl1.skipToGroupEnd();
                }
                break;
            case 2:
                Composer composer8 = (Composer) o1;
                ((Number) o2).intValue();
                CompositionLocals.provideLocals(
                        (ThemeParams) title,
                        (ComposableBlock) wrapContentWidth,
                        (Function2) onAction,
                        composer8,
                        StateLayerDefaults.shuffleBits(1));
                break;
            case 3:
                Composer composer2 = (Composer) o1;
                ((Number) o2).intValue();
                SurfaceHelper.surface(
                        (Modifier) title,
                        (SelectionController) wrapContentWidth,
                        (ComposableLambdaImpl) onAction,
                        composer2,
                        StateLayerDefaults.shuffleBits(385));
                break;
            case 4:
                Composer composer4 = (Composer) o1;
                // The node is skipped only when the flags report no change and the composer is
                // currently skipping; otherwise the whole column is rebuilt.
                if ((((Number) o2).intValue() & 3) == 2) {
                    ComposerImpl composerImpl = (ComposerImpl) composer4;
                    if (composerImpl.isSkipping()) {
                        composerImpl.skipToGroupEnd();
                        break;
                    }
                }
                // The captured Modifier passes through two androidx.compose.foundation.layout
                // helpers and then BoxHelper.box with the captured Alignment. The column measure
                // policy then uses top arrangement and top-start alignment.
                Modifier wrapContentWidth2 =
                        androidx.compose.foundation.layout.c.n(
                                androidx.compose.foundation.layout.c.k(
                                        (Modifier) title, 0.0f, 8.0f, 1),
                                IntrinsicSize.Max);
                Modifier modifierRememberModifier = BoxHelper.box(
                        wrapContentWidth2, (Alignment) wrapContentWidth, 14);
                ComposableLambdaImpl columnContent = (ComposableLambdaImpl) onAction;
                ColumnMeasurePolicy measurePolicyColumnAxisPolicy =
                        RowColumnHelper.measurePolicy(
                                Arrangement.top, Palette.topStart, composer4, 0);
                // The key hash, the current locals and the remembered modifier are all read before
                // the node is started and written into it afterwards.
                int totalN = ComposerHashes.currentCompositeKeyHash(composer4);
                ComposerImpl composerImpl2 = (ComposerImpl) composer4;
                TextStyle generation2 = composerImpl2.getCurrentLocals();
                Modifier modifierRememberModifier2 =
                        ModifierRemember.rememberModifier(composer4, modifierRememberModifier);
                Layout3.INSTANCE.getClass();
                NodeFactory nodeFactory = LayoutNodeKeys.constructor;
                composerImpl2.startNode();
                // While inserting, a new node is created from the layout node factory; on
                // recomposition the existing node is reused. In both cases the setters below then
                // update it.
                if (composerImpl2.inserting) {
                    composerImpl2.createNode(nodeFactory);
                } else {
                    composerImpl2.useNode();
                }
                ValueUtils.setValueIfChanged(
                        composer4,
                        LayoutNodeKeys.SetMeasurePolicy,
                        measurePolicyColumnAxisPolicy);
                ValueUtils.setValueIfChanged(
                        composer4,
                        LayoutNodeKeys.SetDensity,
                        generation2);
                CompositeHashSetter setCompositeHash = LayoutNodeKeys.SetCompositeHash;
                // The composite hash is written on first insertion, or when the stored hash
                // differs from the one read above; the other setters compare values themselves
                // through setValueIfChanged.
                if (composerImpl2.inserting ||
                        !Intrinsics.areEqual(
                                composerImpl2.getCurrentCompositeKeyHash(), totalN)) {
                    JsonBuilder.updateNode$ui_release(
                            totalN, composerImpl2, totalN, setCompositeHash);
                }
                ValueUtils.setValueIfChanged(
                        composer4,
                        LayoutNodeKeys.SetModifier,
                        modifierRememberModifier2);
                Integer integer = 6;
                // The content runs inside the open node so that its children attach to this
                // column, and endNode(true) must follow to close the node that startNode opened.
                columnContent.invoke(
                        ModifierCompanion.INSTANCE, composer4, integer);
                composerImpl2.endNode(true);
                break;
            case 5:
                Composer composer5 = (Composer) o1;
                ((Number) o2).intValue();
                CardHelper.card(
                        (NavBackStackEntry) title,
                        (ButtonColors) wrapContentWidth,
                        (ComposableLambdaImpl) onAction,
                        composer5,
                        StateLayerDefaults.shuffleBits(457));
                break;
            case 6:
                // Case 6 treats o1 as a new float position. Its difference from the holder's value
                // is turned into a velocity, one decay step is run, and the amount that step
                // consumed is added to the holder. With the holder at 10 and o1 at 25, a delta of
                // 15 is handed to the decay.
                float fFloatValue = ((Number) o1).floatValue();
                ((Number) o2).floatValue();
                FloatHolder floatHolder =
                        (FloatHolder) title;
                float f = fFloatValue - floatHolder.value;
                FloatDecay floatDecay = (FloatDecay) wrapContentWidth;
                AnimationState animation =
                        (AnimationState) onAction;
                long velocity = floatDecay.toVelocity(floatDecay.adjustDirection(f));
                FloatDecay decay = animation.decay;
                float consumed = floatDecay.adjustDirection(
                        floatDecay.toFloat(
                                FloatDecay.stepAnimation(
                                        decay,
                                        decay.scope,
                                        velocity,
                                        1)));
                floatHolder.value += consumed;
                break;
            case 7:
                Composer composer6 = (Composer) o1;
                ((Number) o2).intValue();
                TextFieldHelper.textField(
                        (TextFieldState) title,
                        (Modifier) wrapContentWidth,
                        (SlotContent) onAction,
                        composer6,
                        StateLayerDefaults.shuffleBits(385));
                break;
            default:
                Composer composer7 = (Composer) o1;
                if ((((Number) o2).intValue() & 3) == 2) {
                    ComposerImpl composerImpl3 = (ComposerImpl) composer7;
                    if (composerImpl3.isSkipping()) {
                        composerImpl3.skipToGroupEnd();
                        break;
                    }
                }
                // The captured MutableValue is wrapped in a property reference to its value getter
                // and passed, together with the content color, to a DrawLambda that joins the
                // modifier chain.
                Modifier wrapContentWidth3 =
                        androidx.compose.ui.layout.a.c(
                                ThemeKeys.instance, "Container");
                ValuePropertyReference valueReference =
                        new ValuePropertyReference(
                                (MutableValue) title,
                                MutableValue.class,
                                "value",
                                "getValue()Ljava/lang/Object;",
                                0);
                ContentColor contentColor = (ContentColor) wrapContentWidth;
                int drawMode = DrawDefaults.defaultMode;
                Modifier modifierRememberModifier3 = androidx.compose.ui.draw.a.c(
                        wrapContentWidth3,
                        new DrawLambda(8, valueReference, contentColor));
                Function2 function22 = (Function2) onAction;
                // Uses a box measure policy centred on Palette.center; the node setup below
                // follows the same order as in case 4.
                MeasurePolicy measurePolicyE =
                        RememberHelper.boxMeasurePolicy(Palette.center, true);
                int totalN2 = ComposerHashes.currentCompositeKeyHash(composer7);
                ComposerImpl composerImpl4 = (ComposerImpl) composer7;
                TextStyle generation3 = composerImpl4.getCurrentLocals();
                Modifier modifierRememberModifier4 =
                        ModifierRemember.rememberModifier(composer7, modifierRememberModifier3);
                Layout3.INSTANCE.getClass();
                NodeFactory nodeFactory2 = LayoutNodeKeys.constructor;
                composerImpl4.startNode();
                if (composerImpl4.inserting) {
                    composerImpl4.createNode(nodeFactory2);
                } else {
                    composerImpl4.useNode();
                }
                ValueUtils.setValueIfChanged(
                        composer7,
                        LayoutNodeKeys.SetMeasurePolicy,
                        measurePolicyE);
                ValueUtils.setValueIfChanged(
                        composer7,
                        LayoutNodeKeys.SetDensity,
                        generation3);
                CompositeHashSetter setCompositeHash2 = LayoutNodeKeys.SetCompositeHash;
                if (composerImpl4.inserting ||
                        !Intrinsics.areEqual(
                                composerImpl4.getCurrentCompositeKeyHash(),
                                totalN2)) {
                    JsonBuilder.updateNode$ui_release(
                            totalN2, composerImpl4, totalN2, setCompositeHash2);
                }
                ValueUtils.setValueIfChanged(
                        composer7,
                        LayoutNodeKeys.SetModifier,
                        modifierRememberModifier4);
                // The content receives only the composer and 0, unlike case 4, whose content also
                // gets ModifierCompanion.INSTANCE and 6.
                function22.invoke(composer7, 0);
                composerImpl4.endNode(true);
                break;
        }
        return unit;
    }

    /**
     * The int i is ignored here: i2 selects the branch, and the FunctionBase becomes the content
     * slot.
     */
    public ComposeSlotLambda(Object obj, Object obj2, FunctionBase functionBase, int i, int i2) {
        super(2);
        this.caseIndex = i2;
        this.slotState = obj;
        this.slotModifier = obj2;
        this.slotContent = functionBase;
    }

    /**
     * The general form: the three values are stored as given, and i selects the branch.
     */
    public ComposeSlotLambda(Object obj, Object obj2, Object obj3, int i) {
        super(2);
        this.caseIndex = i;
        this.slotState = obj;
        this.slotModifier = obj2;
        this.slotContent = obj3;
    }
}
