/*
 * Holds an empty OffsetPair built from az1.a twice, and a composer routine that emits one layout
 * node per ContentSlot in a list, handing each slot's content the part of the annotated text
 * between its start and end. The routine works inside a group opened with Y and closed with r,
 * records in a bit mask which arguments changed, and may call Q instead of emitting anything.
 * After closing, it attaches a ScopeUpdateLambda that can replay the call with the same text, list
 * and original flags.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ListContent
{
    public static final OffsetPair EMPTY;
    
    static {
        final az1 instance = az1.a;
        EMPTY = new OffsetPair(instance, instance);
    }
    
    public static final void emitSlots(final AnnotatedText annotatedText, final List list, final v21 composer, final int changed) {
        final f31 currentComposer = (f31)composer;
        currentComposer.Y(-1794596951);
        int n2 = changed;
        // Bits 0x6 carry annotatedText's change state; when the caller left them zero,
        // currentComposer.f decides, setting 4 when it returns true and 2 otherwise, so changed 0
        // with f true gives 4.
        if ((changed & 0x6) == 0x0) {
            n2 = (changed | (currentComposer.f(annotatedText) ? 4 : 2));
        }
        int n3;
        // Bits 0x30 do the same for list, with 32 or 16 from currentComposer.h.
        if ((changed & 0x30) == 0x0) {
            n3 = (n2 | (currentComposer.h(list) ? 32 : 16));
        }
        else {
            n3 = n2;
        }
        // Masking with 0x13 keeps both arguments' low bits and bit 0; the result 0x12 is 2 plus
        // 16, so neither argument is flagged as changed and bit 0 is clear, and only then, if z()
        // also returns true, the slots are not emitted.
        if ((n3 & 0x13) == 0x12 && currentComposer.z()) {
            currentComposer.Q();
        }
        else {
            // one layout node per slot, filled with the slot's part of the text
            for (int size = list.size(), index = 0; index < size; ++index) {
                final ContentSlot contentSlot = (ContentSlot)list.get(index);
                final SlotContent slotContent = (SlotContent)contentSlot.content;
                final int start = contentSlot.start;
                final int end = contentSlot.end;
                final kg alignment = kg.d;
                final int compositeKey = ComposerHashes.compositeKey(currentComposer);
                final uo4 currentTextStyle = currentComposer.l();
                final m04 rememberModifier = ModifierRemember.rememberModifier(currentComposer, ThemeKeys.DEFAULT_MODIFIER);
                Layout3.INSTANCE.getClass();
                final g41 applier = LayoutNodeKeys.APPLIER;
                currentComposer.a0();
                if (currentComposer.S) {
                    currentComposer.k(applier);
                }
                else {
                    currentComposer.k0();
                }
                ValueUtils.setValueIfChanged(currentComposer, LayoutNodeKeys.ALIGNMENT, alignment);
                ValueUtils.setValueIfChanged(currentComposer, LayoutNodeKeys.TEXT_STYLE, currentTextStyle);
                final Dimension2 dimension = LayoutNodeKeys.DIMENSION;
                // The composite key is written only when S is set or the stored key differs from
                // the current one, so unchanged nodes are not rewritten.
                if (currentComposer.S || !Intrinsics.areEqual(currentComposer.K(), compositeKey)) {
                    JsonBuilder.startGroupIfChanged(compositeKey, currentComposer, compositeKey, dimension);
                }
                ValueUtils.setValueIfChanged(currentComposer, LayoutNodeKeys.MODIFIER, rememberModifier);
                // Each slot gets subSequence(start, end).text, so start 2 and end 5 on "abcdefg"
                // hands "cde" to the content.
                slotContent.invoke(annotatedText.subSequence(start, end).text, currentComposer, 0);
                currentComposer.p(true);
            }
        }
        // r() can return null; the replay listener is attached only when it does not, and it
        // captures the caller's original changed flags rather than the computed n3.
        final ViewState endRestartGroup = currentComposer.r();
        if (endRestartGroup != null) {
            endRestartGroup.listener = new ScopeUpdateLambda(annotatedText, list, changed, 1);
        }
    }
}
