/*
 * Forwards density, font scale, layout direction, child count and alignment lookups to one of two
 * delegate kinds chosen by delegateKind. Kind 0 treats the delegate as a LayoutNodeBase and any
 * other kind treats it as an Owner. For kind 0, an alignment lookup walks up the node chain for a
 * cached value and maps it into the delegate node's coordinates; other kinds use the base class.
 */
package unnamed;

public final class DensityDelegate extends DensityBase {
    /**
     * 0 selects the LayoutNodeBase path in every method and any other value selects the Owner
     * path, so the delegate's runtime type must match or the casts throw ClassCastException.
     */
    public final int delegateKind;
    public final Object delegate;

    public DensityDelegate(int delegateKind, Object delegateTarget) {
        this.delegateKind = delegateKind;
        this.delegate = delegateTarget;
    }

    @Override
    public final float getFontScale() {
        switch (delegateKind) {
            case 0:
                return ((LayoutNodeBase)delegate).getFontScale();
            default:
                return ((Owner)this.delegate).getDensity().getFontScale();
        }
    }

    @Override
    public final float getDensity() {
        switch (delegateKind) {
            case 0:
                return ((LayoutNodeBase)delegate).getDensity();
            default:
                return ((Owner)this.delegate).getDensity().getDensity();
        }
    }

    @Override
    public float getAlignment(IndexedValue key) {
        switch (delegateKind) {
            case 0: {
                // NaN is the "no alignment" result, returned whenever no value is found.
                float lambdaResult = Float.NaN;
                Function2 calculateAlignment = key.value;
                if (calculateAlignment != null) {
                    // A key that carries its own calculation is answered directly by invoking it
                    // with this delegate and NaN, skipping the cache walk.
                    lambdaResult = ((Number)calculateAlignment.invoke(this, Float.NaN)).floatValue();
                } else {
                    LayoutNodeBase delegateNode = (LayoutNodeBase)delegate;
                    // A delegate node that is waiting for remeasure returns NaN without searching.
                    if (!delegateNode.needsRemeasure) {
                        LayoutNodeBase node = delegateNode;

                        while (true) {
                            float value;
                            AlignmentCache alignmentCache = node.dirtyTracker;
                            int index;
                            // binarySearch needs each cache's keys kept sorted; a negative index
                            // means the key is absent at this node, and the walk moves on to the
                            // parent.
                            if (alignmentCache != null && (index = ArrayUtils.binarySearch((IndexedValue[]) alignmentCache.keys, key)) >= 0) {
                                value = ((float[]) alignmentCache.values)[index];
                            } else {
                                value = Float.NaN;
                            }

                            if (!Float.isNaN(value)) {
                                // The delegate's layout node is registered with the node that held
                                // the value before the value is converted.
                                node.addLayerBlock(delegateNode.getLayoutNode(), key);
                                LayoutDelegate delegateWrapper = node.getLayoutDelegate();
                                LayoutDelegate wrapperOfDelegate = delegateNode.getLayoutDelegate();
                                // pack the offset as two float bit patterns in one long and map it into the delegate's coordinates
                                switch (key.index) {
                                    case 0: {
                                        // For index 0 the found value goes into the low 32 bits
                                        // and half of the measured size's high half goes into the
                                        // high 32 bits; the mapped result is read back from the
                                        // low half. For example, a high half of 100 gives 50.0.
                                        long width = Float.floatToRawIntBits((int)(delegateWrapper.getMeasuredSize() >> 32) / 2.0F);
                                        return Float.intBitsToFloat((int)(wrapperOfDelegate.alignmentOf(delegateWrapper,
                                                Float.floatToRawIntBits(value) & 4294967295L | width << 32) & 4294967295L));
                                    }
                                    default: {
                                        // For any other index the roles swap: the value goes high,
                                        // half of the measured size's low half goes low, and the
                                        // result is read from the high half.
                                        float height = (int)(delegateWrapper.getMeasuredSize() & 4294967295L) / 2.0F;
                                        return Float.intBitsToFloat((int)(wrapperOfDelegate.alignmentOf(delegateWrapper,
                                                (long) Float.floatToRawIntBits(value) << 32
                                                | 4294967295L & Float.floatToRawIntBits(height)) >> 32));
                                    }
                                }
                            }

                            LayoutNodeBase parent = node.getWrappedParent();
                            // When the top of the chain is reached with no cached value, the
                            // topmost node is still registered and NaN is returned.
                            if (parent == null) {
                                node.addLayerBlock(delegateNode.getLayoutNode(), key);
                                return lambdaResult;
                            }

                            node = parent;
                        }
                    }
                }
                return lambdaResult;
            }
            default:
                return super.getAlignment(key);
        }
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        switch (delegateKind) {
            case 0:
                return ((LayoutNodeBase)delegate).getLayoutDirection();
            default:
                return ((Owner)this.delegate).getOwnerLayoutDirection();
        }
    }

    @Override
    public final int getChildCount() {
        switch (delegateKind) {
            case 0:
                return ((LayoutNodeBase)delegate).getChildCount();
            default:
                // For an Owner, the count is the pending count from the root's layout state.
                return ((Owner)this.delegate).getRoot().layoutState.pending.count;
        }
    }
}
