/*
 * Holds a composable that remembers a ModifierLambda built from its three arguments and passes it
 * to ContentHost.show. It also holds helpers that pack two floats into a long and halve both of
 * them.
 */
package unnamed;

public abstract class ComposeFloatUtils {
    public static final void ContentWithModifier(HostedItem modifier, ContentFunction content, Function0 rippleColor, Composer composer, int changed) {
        ComposerImpl composer2 = (ComposerImpl) composer;
        composer2.startRestartGroup(-1868327245);
        // Each argument has a two-bit slot: 4 or 2 for modifier, 32 or 16 for content, 256 or 128
        // for rippleColor.
        int dirty = (composer2.changed(modifier) ? 4 : 2) | changed | (composer2.changed(content) ? 32 : 16)
                | (composer2.changed(rippleColor) ? 256 : 128);
        // 147 masks bit 0 plus the low slot bits; 146 equals 2+16+128, meaning all three arguments
        // are unchanged, so the body can be skipped.
        if ((dirty & 147) == 146 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            // The lambda is rebuilt when content or rippleColor is flagged as changed or modifier
            // compares as changed; otherwise the remembered one is reused.
            boolean invalid = (dirty & 112) == 32 | composer2.changed(modifier) | (dirty & 896) == 256;
            Object value2 = composer2.rememberedValue();
            if (invalid || value2 == EmptyHolder.EMPTY) {
                value2 = new ModifierLambda(modifier, content, rippleColor, 0);
                composer2.updateRememberedValue(value2);
            }
            ContentHost.show(modifier, (ContentFunction) value2, composer2);
        }
        ScopeUpdate endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            // On recomposition the scope reruns this function with the same arguments and flags.
            endRestartGroup.block = new UpdateLambda(modifier, content, rippleColor, changed, 0);
        }
    }

    // Packs two floats into one long, the first in the high 32 bits.
    public static final long packFloats(float f, float f2) {
        long longPacked = (long) Float.floatToRawIntBits(f);
        long intPacked = (long) Float.floatToRawIntBits(f2);
        // The mask keeps sign extension of a negative bit pattern from overwriting the high half.
        return (intPacked & 4294967295L) | (longPacked << 32);
    }

    public static final long halvePacked(long j) {
        // Example: the packed pair (4, 6) unpacks, halves and repacks as (2, 3).
        float x = Float.intBitsToFloat(((int) (j >> 32))) / 2.0f;
        float x2 = Float.intBitsToFloat(((int) (j & 4294967295L))) / 2.0f;
        return packFloats(x, x2);
    }
}
