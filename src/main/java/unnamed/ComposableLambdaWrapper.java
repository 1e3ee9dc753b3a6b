/*
 * Adapts a two-argument function into several Compose rendering bodies chosen by kind, each
 * drawing the wrapped content. The first argument is cast to the Composer and the second to a
 * Number carrying change flags. Kinds 0, 2 and the default hand the content to a helper along with
 * a string resource. Kinds 1 and 3 first check whether the composer can skip the group. Kind 3
 * also emits a box layout node that has a filling weight of 1, with the content inside it. All
 * branches return Unit.INSTANCE except the invalid-weight path, which returns null.
 */
package unnamed;

import androidx.compose.foundation.layout.LayoutWeightElement;

import kotlin.jvm.internal.Intrinsics;

public final class ComposableLambdaWrapper extends LambdaBase implements Function2 {
    public final int kind;
    public final Content content;

    public ComposableLambdaWrapper(Content content, int kind) {
        // Declares an arity of two, matching invoke's two parameters.
        super(2);
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final Object invoke(Object change, Object composer) {
        switch (this.kind) {
            case 0:
                Composer composer2 = (Composer) change;
                ((Number) composer).intValue();
                ComposeUtil.show(this.content, composer2, StringRes.of(439));
                return Unit.INSTANCE;
            case 1:
                Composer composer3 = (Composer) change;
                // If the low two flag bits equal 2 and the composer reports it is skipping, the
                // previous output is reused and the body is not run.
                if ((((Number) composer).intValue() & 3) == 2) {
                    ComposerImpl composer4 = (ComposerImpl) composer3;
                    if (composer4.getSkipping()) {
                        composer4.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                Integer num = 6;
                this.content.invoke(ModifierCompanion.INSTANCE, composer3, num);
                return Unit.INSTANCE;
            case 2:
                Composer composer5 = (Composer) change;
                ((Number) composer).intValue();
                ContentWrapper.render(this.content, composer5, StringRes.of(7));
                return Unit.INSTANCE;
            case 3:
                Composer composer6 = (Composer) change;
                if ((((Number) composer).intValue() & 3) == 2) {
                    ComposerImpl composer7 = (ComposerImpl) composer6;
                    if (composer7.getSkipping()) {
                        composer7.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                float weight = 1.0f;
                boolean fill = true;
                // The weight is the constant 1.0, so this test passes, and the clamp to
                // Float.MAX_VALUE leaves it at 1.0.
                if (1.0f > 0.0d) {
                    float weight1 = 1.0f > Float.MAX_VALUE ? Float.MAX_VALUE : weight;
                    Modifier modifier = androidx.compose.foundation.layout.c.m(new LayoutWeightElement(fill, weight1), 0.0f, 0.0f, 0.0f, 0.0f, 10);
                    MeasurePolicy measurePolicy = BoxPolicies.boxMeasurePolicy(Alignments.defaultAlignment, false);
                    int currentCompoundKeyHash = ComposerHashes.keyHash(composer6);
                    ComposerImpl composer8 = (ComposerImpl) composer6;
                    LocalValueMap localValues = composer8.currentLocalValues();
                    Modifier materialized = ModifierRemember.materialize(composer6, modifier);
                    Layout3 layout = Layout3.companion;
                    layout.getClass();
                    NodeFactory factory = LayoutNodeKeys.nodeFactory;
                    // The node is created only while inserting, which is the first composition;
                    // later recompositions reuse the existing node.
                    composer8.startReusableNode();
                    if (composer8.inserting) {
                        composer8.createNode(factory);
                    } else {
                        composer8.useNode();
                    }
                    // These setters push the measure policy, composition locals, key hash and
                    // modifier onto the current node.
                    ValueUtils.set(composer6, LayoutNodeKeys.setMeasurePolicy, measurePolicy);
                    ValueUtils.set(composer6, LayoutNodeKeys.setLocalValues, localValues);
                    Dimension2 dimension2 = LayoutNodeKeys.setKeyHash;
                    // The key hash is reapplied only on insertion or when the remembered hash
                    // differs, which avoids redundant node updates.
                    if (composer8.inserting || !Intrinsics.areEqual(composer8.rememberedValue(), Integer.valueOf(currentCompoundKeyHash))) {
                        ClassInitializer.applyKeyHash(currentCompoundKeyHash, composer8, currentCompoundKeyHash, dimension2);
                    }
                    ValueUtils.set(composer6, LayoutNodeKeys.setModifier, materialized);
                    // The content runs between node start and end, so it becomes the node's
                    // children; end(true) closes the node.
                    this.content.invoke(composer6, 0);
                    composer8.end(true);
                } else {
                    // Reached only when the weight is not positive; this branch returns null
                    // instead of Unit.
                    ArgChecker.illegalArgument(ClassInitializer.concat("invalid weight ", 1.0f, "; must be greater than zero"));
                    return null;
                }
                return Unit.INSTANCE;
            default:
                Composer composer9 = (Composer) change;
                ((Number) composer).intValue();
                AuthFeatures.Icon(this.content, composer9, StringRes.of(7));
                return Unit.INSTANCE;
        }
    }

    /**
     * Same as the first constructor; the extra int is ignored.
     */
    public ComposableLambdaWrapper(Content content, int i, int kind) {
        super(2);
        this.kind = kind;
        this.content = content;
    }
}
