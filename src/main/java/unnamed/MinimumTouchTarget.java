/*
 * A composable lambda that, unless the composer can skip, emits a single box layout node centred
 * on Palette.center and composes contentSlot inside it. The node's modifier starts from content
 * followed by MinimumInteractiveModifier. ProgressMath.modifierWith then adds alignment, shape, a
 * color computed from size and elevation, and borderWidth converted to pixels through the current
 * Density. A foundation helper receives that modifier along with interactionSource, an indication,
 * enabled and onClick. The node is then started, created or reused, given its measure policy,
 * locals, composite hash and modifier, and closed after the content runs.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import androidx.compose.material3.MinimumInteractiveModifier;

import kotlin.jvm.internal.Intrinsics;

public final class MinimumTouchTarget extends LambdaBase implements Function2 {
    public final Modifier content;
    public final OutlineFactory alignment;
    public final long size;
    public final float elevation;
    public final Brush shape;
    public final InteractionSource interactionSource;
    public final boolean enabled;
    public final Function0 onClick;
    public final float borderWidth;
    public final ComposableLambdaImpl contentSlot;

    public MinimumTouchTarget(Modifier content, OutlineFactory alignment, long size, float elevation, Brush shape,
            InteractionSource interactionSource, boolean enabled, Function0 onClick, float borderWidth,
            ComposableLambdaImpl contentSlot) {
        super(2);
        this.content = content;
        this.alignment = alignment;
        this.size = size;
        this.elevation = elevation;
        this.shape = shape;
        this.interactionSource = interactionSource;
        this.enabled = enabled;
        this.onClick = onClick;
        this.borderWidth = borderWidth;
        this.contentSlot = contentSlot;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        Composer entries = (Composer) o1;
        ComposerImpl entries2;
        // Skips only when the flags report no change (bits 0 and 1 equal 2) and the composer is
        // currently skipping; any other flags rebuild the node.
        if ((((Number) o2).intValue() & 3) == 2 && (entries2 = (ComposerImpl) entries).isSkipping()) {
            entries2.skipToGroupEnd();
        } else {
            ProvidableLocal minimumSizeLocal = EmptyMap.INSTANCE;
            MinimumInteractiveModifier minimumInteractive = MinimumInteractiveModifier.INSTANCE;
            Modifier modifier = this.content.then(minimumInteractive);
            long color = ProgressMath.colorFor(this.size, this.elevation, entries);
            ProvidableLocal densityLocal = CompositionLocals.LocalDensity;
            ComposerImpl entries3 = (ComposerImpl) entries;
            Object density = entries3.consume(densityLocal);
            float borderWidth = this.borderWidth;
            // borderWidth is converted with the Density read from LocalDensity, so the border is
            // given to modifierWith in pixels rather than in the stored unit.
            float borderPx = ((Density) density).toPx(borderWidth);
            Modifier outlined = ProgressMath.modifierWith(modifier, this.alignment, color, this.shape, borderPx);
            Indication indication = SwitchDefaults.rememberColors(false, 0.0f, entries3, 0, 7);
            Function0 onClick = this.onClick;
            Modifier clickable = androidx.compose.foundation.a.d(outlined, this.interactionSource, indication, this.enabled, null, onClick, 24);
            MeasurePolicy measurePolicy = RememberHelper.boxMeasurePolicy(Palette.center, true);
            int hash = ComposerHashes.currentCompositeKeyHash(entries3);
            TextStyle locals = entries3.getCurrentLocals();
            Modifier materialized = ModifierRemember.rememberModifier(entries3, clickable);
            Layout3.INSTANCE.getClass();
            NodeFactory nodeFactory = LayoutNodeKeys.constructor;
            // While inserting, a new node is created from the layout node factory; on
            // recomposition the existing node is reused, and the setters below then update it.
            entries3.startNode();
            if (entries3.inserting) {
                entries3.createNode(nodeFactory);
            } else {
                entries3.useNode();
            }
            ValueUtils.setValueIfChanged(entries3, LayoutNodeKeys.SetMeasurePolicy, measurePolicy);
            ValueUtils.setValueIfChanged(entries3, LayoutNodeKeys.SetDensity, locals);
            CompositeHashSetter setCompositeHash = LayoutNodeKeys.SetCompositeHash;
            // The composite hash is written on first insertion, or when the stored hash differs
            // from the one read before the node started.
            if (entries3.inserting || !Intrinsics.areEqual(entries3.getCurrentCompositeKeyHash(), hash)) {
                JsonBuilder.updateNode$ui_release(hash, entries3, hash, setCompositeHash);
            }
            ValueUtils.setValueIfChanged(entries3, LayoutNodeKeys.SetModifier, materialized);
            Integer integer = 0;
            // The content runs inside the open node, and endNode(true) afterwards closes the node
            // that startNode opened.
            this.contentSlot.invoke(entries3, integer);
            entries3.endNode(true);
        }
        return Unit.INSTANCE;
    }
}
