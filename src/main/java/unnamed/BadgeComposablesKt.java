/*
 * Builds two layout pieces through a composer: a colored badge with an optional icon, and a layout
 * that places badge content together with an anchor. Both functions first fold their arguments
 * into a "dirty" bitmask with one three-bit slot per parameter. They then either take the short
 * path or emit layout nodes, writing measure policy, locals, hash and modifier in that order. Each
 * function ends by storing on the composer's view state a restart lambda that captures its
 * arguments. ceilToInt rounds a float up to an int.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class BadgeComposablesKt {
    public static final void BadgeWithIcon(Modifier modifier, long backgroundColor, long contentColor, SlotContent icon, Composer composer, int changed, int defaultsFlags) {
        int dirty;
        SlotContent icon1;
        boolean defaultIconBit;
        VerticalAlignment alignment;

        ComposerImpl impl = (ComposerImpl) composer;
        impl.Y(1298144073);
        dirty = changed;
        // Slots are bits 0-2 for modifier, 3-5 for backgroundColor, 6-8 for contentColor and 9-11
        // for icon. When the caller's bits for a slot are zero, the composer is asked about the
        // value: the higher bit (4, 32, 0x800) is set if it reports true, the lower bit (2, 16,
        // 0x400) if false.
        if ((changed & 6) == 0) {
            dirty |= impl.f(modifier) ? 4 : 2;
        }
        if ((changed & 0x30) == 0) {
            dirty |= impl.e(backgroundColor) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            // contentColor's slot always gets 0x80 without asking the composer, so this parameter
            // alone never blocks the short path.
            dirty |= 0x80;
        }
        int defaultBits = defaultsFlags;
        // Bit 8 of defaultsFlags marks icon as defaulted. Its slot is then filled with 0xc00, and
        // in the defaults branch below the icon becomes null.
        defaultIconBit = (defaultBits & 8) != 0;
        if (defaultIconBit) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= impl.h(icon) ? 0x0800 : 0x0400;
        }
        icon1 = icon;
        // Skip when nothing relevant changed and the composer allows skipping
        if ((dirty & 0x493) == 0x492 && impl.z()) {
            impl.Q();
        } else {
            impl.S();
            // When bit 0 of changed is set and impl.x() is false, the caller's contentColor and
            // icon are kept. Otherwise contentColor is recomputed from backgroundColor, discarding
            // the passed value, and a defaulted icon is nulled.
            if ((changed & 1) != 0 && !impl.x()) {
                impl.Q();
            } else {
                contentColor = ContentColors.forBackground(backgroundColor, impl);
                if (defaultIconBit) {
                    icon1 = null;
                }
            }
            impl.q();

            // With an icon, both dimensions use BadgeMetrics.largeSize and the outline comes from
            // largeShapeKey; without one, smallSize and smallShapeKey are used.
            float widthPadding = icon1 != null ? BadgeMetrics.largeSize : BadgeMetrics.smallSize;
            float heightPadding = icon1 != null ? BadgeMetrics.largeSize : BadgeMetrics.smallSize;
            OutlineFactory outline;
            if (icon1 != null) {
                impl.W(-1271801170);
                outline = ShapeLookup.resolve(BadgeMetrics.largeShapeKey, impl);
                impl.p(false);
            } else {
                impl.W(-1271743789);
                outline = ShapeLookup.resolve(BadgeMetrics.smallShapeKey, impl);
                impl.p(false);
            }
            Modifier bordered = androidx.compose.foundation.layout.d.a(modifier, widthPadding, heightPadding);
            Modifier base = androidx.compose.foundation.a.b(bordered, backgroundColor, outline);
            Modifier empty = ThemeKeys.INSTANCE;
            // The modifier built with 4f and 0f is chained only when an icon is present; otherwise
            // the empty modifier is chained.
            Modifier withPadding = base.h(icon1 != null
                    ? androidx.compose.foundation.layout.c.k(empty, 4f, 0f, 2)
                    : empty);
            alignment = Palette.rowAlignment;
            RowLayoutPolicy measurePolicy = RowPolicies.create(Arrangements.rowArrangement, alignment, impl, 54);
            int hashCode = ComposerHashes.currentHash(impl);
            TextStyle textStyle = impl.l();
            Modifier materialized = ModifierRemember.materialize(impl, withPadding);
            Layout3.companion.getClass();
            Applier applier = LayoutNodeKeys.factory;
            impl.a0();

            if (impl.S) {
                impl.k(applier);
            } else {
                impl.k0();
            }

            Dimension2 layoutKeyMeasure = LayoutNodeKeys.setMeasurePolicy;
            ValueUtils.update(impl, layoutKeyMeasure, measurePolicy);

            Dimension2 layoutKeyDensity = LayoutNodeKeys.setLocals;
            ValueUtils.update(impl, layoutKeyDensity, textStyle);

            // The hash is written again only when impl.S is set or the value read by impl.K()
            // differs from the current hash.
            if (impl.S || !Intrinsics.areEqual(impl.K(), hashCode)) {
                ClassInitializer.applyHash(hashCode, impl, hashCode, LayoutNodeKeys.setHash);
            }

            Dimension2 layoutKeyModifier = LayoutNodeKeys.setModifier;
            ValueUtils.update(impl, layoutKeyModifier, materialized);

            impl.W(-1705294841);
            // Content is emitted only when an icon exists, with contentColor and the label style
            // provided to it. The surrounding W and p(false) calls run either way, so both paths
            // make the same call sequence.
            if (icon1 != null) {
                ContentStyleProvider.provide(contentColor, TextStyleLookup.resolve(BadgeMetrics.labelStyleKey, impl),
                        LambdaFactory.remember(719214594, new BadgeContentLambda(icon1, 0), impl), impl, 384);
            }
            impl.p(false);
            impl.p(true);
        }
        ViewState viewState = impl.r();
        if (viewState != null) {
            // The lambda captures the resolved contentColor and icon1 rather than the values
            // passed in, along with the original changed and defaultsFlags.
            viewState.listener = new BadgeRestartLambda(modifier, backgroundColor, contentColor, icon1, changed, defaultsFlags);
        }
    }

    /**
     * badgeContent uses dirty bits 0-2, modifier bits 3-5 and anchor bits 6-8. The 0x93 test needs
     * bits 1, 4 and 7 set and bit 0 clear, so all three parameters must report false before
     * impl.z() is consulted.
     */
    public static final void AnchorAndBadgeLayout(Content badgeContent, Modifier modifier, Content anchor, Composer composer, int changed) {
        int dirty;

        ComposerImpl impl = (ComposerImpl) composer;
        impl.Y(1404022535);
        dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= impl.h(badgeContent) ? 4 : 2;
        }
        if ((changed & 0x30) == 0) {
            dirty |= impl.f(modifier) ? 0x20 : 0x10;
        }
        if ((changed & 0x180) == 0) {
            dirty |= impl.h(anchor) ? 0x100 : 0x80;
        }
        if ((dirty & 0x93) == 0x92 && impl.z()) {
            impl.Q();
        } else {
            // Each remembered object is read with impl.K(). When ComposerCompanion.empty comes
            // back, the object is created and stored with impl.h0. The casts that follow rely on
            // these reads keeping this order: two holders start at 0, then one at positive
            // infinity and one at negative infinity.
            Object defaultGetter = impl.K();
            Object defaultHolder = ComposerCompanion.empty;
            if (defaultGetter == defaultHolder) {
                defaultGetter = new MutableFloatHolder(0f);
                impl.h0(defaultGetter);
            }
            MutableFloat maxStartMarker = (MutableFloat) defaultGetter;
            defaultGetter = impl.K();
            if (defaultGetter == defaultHolder) {
                defaultGetter = new MutableFloatHolder(0f);
                impl.h0(defaultGetter);
            }
            MutableFloat maxEndMarker = (MutableFloat) defaultGetter;
            defaultGetter = impl.K();
            if (defaultGetter == defaultHolder) {
                defaultGetter = new MutableFloatHolder(Float.POSITIVE_INFINITY);
                impl.h0(defaultGetter);
            }
            MutableFloat minStartMarker = (MutableFloat) defaultGetter;
            defaultGetter = impl.K();
            if (defaultGetter == defaultHolder) {
                defaultGetter = new MutableFloatHolder(Float.NEGATIVE_INFINITY);
                impl.h0(defaultGetter);
            }
            MutableFloat minEndMarker = (MutableFloat) defaultGetter;
            defaultGetter = impl.K();
            if (defaultGetter == defaultHolder) {
                // FloatBoundsLambda and BadgeLayoutPolicy receive the same four holders in
                // different orders (maxStart first here, maxEnd first below), and each call must
                // keep its own pairing.
                FloatBoundsLambda boundsLambda = new FloatBoundsLambda(maxStartMarker, maxEndMarker, minStartMarker, minEndMarker, 1);
                impl.h0(boundsLambda);
                defaultGetter = boundsLambda;
            }
            Modifier modifierWithMeasure = androidx.compose.ui.layout.a.d(modifier, (ContentFunction) defaultGetter);

            Dimension2 measureBlockKey = LayoutNodeKeys.setMeasurePolicy;
            Dimension2 contentPaddingKey = LayoutNodeKeys.setLocals;
            Dimension2 modifierKey = LayoutNodeKeys.setModifier;

            defaultGetter = impl.K();
            if (defaultGetter == defaultHolder) {
                defaultGetter = new BadgeLayoutPolicy(maxEndMarker, maxStartMarker, minStartMarker, minEndMarker);
                impl.h0(defaultGetter);
            }
            LayoutPolicy measureBlock = (LayoutPolicy) defaultGetter;
            int viewGroup = ComposerHashes.currentHash(impl);
            TextStyle textStyle = impl.l();
            Modifier modifierComposed = ModifierRemember.materialize(impl, modifierWithMeasure);
            Applier applier = LayoutNodeKeys.factory;
            // The outer node and the "anchor" and "badge" children each open with impl.a0() and
            // close with impl.p(true). Both children close before the last p(true), which ends the
            // outer node.
            impl.a0();

            if (impl.S) {
                impl.k(applier);
            } else {
                impl.k0();
            }

            ValueUtils.update(impl, measureBlockKey, measureBlock);
            ValueUtils.update(impl, contentPaddingKey, textStyle);
            if (impl.S || !Intrinsics.areEqual(impl.K(), viewGroup)) {
                ClassInitializer.applyHash(viewGroup, impl, viewGroup, LayoutNodeKeys.setHash);
            }
            ValueUtils.update(impl, modifierKey, modifierComposed);

            ThemeKeys emptyModifier = ThemeKeys.INSTANCE;
            Modifier anchorModifier = androidx.compose.ui.layout.a.c(emptyModifier, "anchor");
            LayoutPolicy boxMeasure = RememberHelper.boxPolicy(Palette.anchorAlignment, false);
            int checkBinding = ComposerHashes.currentHash(impl);

            TextStyle textStyle2 = impl.l();
            Modifier modifierComposed2 = ModifierRemember.materialize(impl, anchorModifier);

            impl.a0();
            // Shifting by 3 moves anchor's bits 7-8 to bits 10-11, and the later shift by 6 brings
            // them to bits 4-5. Example: anchor reporting true (0x100) gives 0x836, and (0x836 >>
            // 6 & 0x70) | 6 = 0x26.
            int anchorFlags = dirty << 3 & 0x1c00 | 0x36;
            if (impl.S) {
                impl.k(applier);
            } else {
                impl.k0();
            }
            ValueUtils.update(impl, measureBlockKey, boxMeasure);
            ValueUtils.update(impl, contentPaddingKey, textStyle2);
            if (impl.S || !Intrinsics.areEqual(impl.K(), checkBinding)) {
                ClassInitializer.applyHash(checkBinding, impl, checkBinding, LayoutNodeKeys.setHash);
            }
            ValueUtils.update(impl, modifierKey, modifierComposed2);

            // Both children receive this same first argument, which stays in defaultGetter for the
            // badge call.
            defaultGetter = androidx.compose.foundation.layout.a.a;
            anchor.invoke(defaultGetter, impl, Integer.valueOf(anchorFlags >> 6 & 0x70 | 6));
            impl.p(true);

            Modifier badgeModifier = androidx.compose.ui.layout.a.c(emptyModifier, "badge");
            LayoutPolicy boxMeasure2 = RememberHelper.boxPolicy(Palette.badgeAlignment, false);
            int checkBinding2 = ComposerHashes.currentHash(impl);

            TextStyle textStyle3 = impl.l();
            Modifier modifierComposed3 = ModifierRemember.materialize(impl, badgeModifier);

            impl.a0();
            // The same scheme applies to badgeContent: bits 1-2 move up by 9 to bits 10-11, then
            // end at bits 4-5. badgeContent reporting true (4) gives 0x806, and the value passed
            // is 0x26.
            int badgeFlags = dirty << 9 & 0x1c00 | 6;
            if (impl.S) {
                impl.k(applier);
            } else {
                impl.k0();
            }
            ValueUtils.update(impl, measureBlockKey, boxMeasure2);
            ValueUtils.update(impl, contentPaddingKey, textStyle3);
            if (impl.S || !Intrinsics.areEqual(impl.K(), checkBinding2)) {
                ClassInitializer.applyHash(checkBinding2, impl, checkBinding2, LayoutNodeKeys.setHash);
            }
            ValueUtils.update(impl, modifierKey, modifierComposed3);
            badgeContent.invoke(defaultGetter, impl, Integer.valueOf(badgeFlags >> 6 & 0x70 | 6));
            impl.p(true);
            impl.p(true);
        }
        ViewState viewState = impl.r();
        if (viewState != null) {
            // The lambda captures the original changed, not the computed dirty.
            viewState.listener = new BadgedBoxRestartLambda(badgeContent, modifier, anchor, changed);
        }
    }

    /**
     * Ceil first, then round: 2.1f gives 3 and -2.5f gives -2. NaN rounds to 0, and values beyond
     * the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static final int ceilToInt(float v) {
        return Math.round((float) Math.ceil(v));
    }
}
