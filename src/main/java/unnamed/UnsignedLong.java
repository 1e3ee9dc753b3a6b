/*
 * Wraps a long whose 64 bits are read as an unsigned number, giving unsigned ordering, equality on
 * the raw bits, and decimal text.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UnsignedLong implements Comparable
{
    public final long value;
    
    public UnsignedLong(final long value) {
        this.value = value;
    }
    
    @Override
    public final int compareTo(final Object o) {
        final long value = ((UnsignedLong)o).value;
        // Flipping the sign bit of both values maps unsigned order onto signed order: -1, the
        // largest unsigned value, becomes Long.MAX_VALUE and sorts above 1.
        return Intrinsics.compare(this.value ^ Long.MIN_VALUE, Long.MIN_VALUE ^ value);
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o instanceof UnsignedLong && this.value == ((UnsignedLong)o).value;
    }
    
    @Override
    public final int hashCode() {
        final long value = this.value;
        // Folds the high 32 bits into the low ones, the same mixing Long.hashCode applies.
        return (int)(value ^ value >>> 32);
    }
    
    @Override
    public final String toString() {
        final long value = this.value;
        // Values with the top bit clear are the same signed or unsigned and print directly.
        if (value >= 0L) {
            LongFormatter.checkRadix(10);
            final String string = Long.toString(value, 10);
            string.getClass();
            return string;
        }
        // unsigned division by 10: quotient digits followed by the last digit
        final long n = (value >>> 1) / 10L << 1;
        // Halving before dividing avoids the sign bit, so n undershoots value/10 and the remainder
        // n2 can reach 10 or more, needing one correction. For value -1 (2^64-1): n is
        // 1844674407370955160 and n2 is 15, corrected to 1844674407370955161 and digit 5, giving
        // 18446744073709551615.
        final long n2 = value - n * 10L;
        long n3 = n;
        long n4 = n2;
        if (n2 >= 10L) {
            n3 = n + 1L;
            n4 = n2 - 10L;
        }
        LongFormatter.checkRadix(10);
        final String string2 = Long.toString(n3, 10);
        string2.getClass();
        LongFormatter.checkRadix(10);
        final String string3 = Long.toString(n4, 10);
        string3.getClass();
        return string2.concat(string3);
    }
}
