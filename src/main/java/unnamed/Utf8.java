package unnamed;

import com.google.android.gms.internal.vision.zzjk;

public abstract class Utf8 {
    public static final BufferedFlowConfig toChannelResult(FlowData flowData, int i) {
        CoroutineJob.Key.getClass();
        int defaultCapacity = ChannelDefaults.defaultCapacity;
        // Gives max(i, default) - i. For example, i = 10 with a default of 64 gives 54, and any i
        // at or above the default gives 0.
        int capacity = (i >= defaultCapacity ? i : defaultCapacity) - i;
        if ((flowData instanceof ChannelFlowBase)) {
            ChannelFlowBase channelFlow = (ChannelFlowBase) flowData;
            BufferOverflow onBufferOverflow = channelFlow.onBufferOverflow;
            FlowData upstream = channelFlow.upstream();
            if (upstream != null) {
                int flowCapacity = channelFlow.capacity;
                // Only flow capacities other than -3, -2 and 0 carry over directly.
                if (flowCapacity != -3 && flowCapacity != -2 && flowCapacity != 0) {
                    capacity = flowCapacity;
                } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    if (flowCapacity == 0) {
                        capacity = 0;
                    }
                } else if (i == 0) {
                    capacity = 1;
                } else {
                    capacity = 0;
                }
                Context2 context2 = channelFlow.context;
                return new BufferedFlowConfig(capacity, onBufferOverflow, context2, upstream);
            }
        }
        // Non-channel flows and channel flows without an upstream get SUSPEND and the empty
        // context.
        return new BufferedFlowConfig(capacity, BufferOverflow.SUSPEND, EmptyCoroutineContext.INSTANCE, flowData);
    }

    /**
     Decodes a 4-byte UTF-8 sequence and writes the corresponding UTF-16 characters to the chars array starting at index.
     Throws an exception if the byte sequence is not a valid 4-byte UTF-8 code point.

     @param b1 the first byte of the 4-byte UTF-8 sequence
     @param b2 the second byte of the 4-byte UTF-8 sequence
     @param b3 the third byte of the 4-byte UTF-8 sequence
     @param b4 the last byte of the 4-byte UTF-8 sequence
     @param chars the char array to write the corresponding UTF-16 characters to
     @param index the index in the chars array to start writing the characters
     @throws zzjk if the byte sequence is not a valid 4-byte UTF-8 code point
     */
    public static void decode4Bytes(byte b1, byte b2, byte b3, byte b4, char[] chars, int index) throws zzjk {
        // The shifted sum is zero only for lead F0 with second byte 90..BF, for F1..F3, or for F4
        // with 80..8F. This rejects overlong forms and code points above U+10FFFF.
        if (isNotContinuation(b2) || (b1 << 28) + (b2 + 112) >> 30 != 0 || isNotContinuation(b3) || isNotContinuation(b4)) {
            throw zzjk.c();
        } else {
            int codePoint = (b1 & 0x07) << 18 | (b2 & 0x3F) << 12 | (b3 & 0x3F) << 6 | (b4 & 0x3F);
            // 55232 is 0xD800 - 0x40. For U+1F600 this gives 0x7D + 0xD7C0 = 0xD83D.
            chars[index] = (char) ((codePoint >>> 10) + 55232);
            // 56320 is 0xDC00. For U+1F600 this gives 0x200 + 0xDC00 = 0xDE00.
            chars[index + 1] = (char) ((codePoint & 0x3FF) + 56320);
        }
    }


    public static void decode3Bytes(byte b1, byte b2, byte b3, char[] chars, int index) throws zzjk {
        // E0 with a second byte below A0 is overlong. ED with a second byte of A0 or more would
        // encode a surrogate.
        if (isNotContinuation(b2) || (b1 == -32 && b2 < -96) || (b1 == -19 && b2 >= -96) || isNotContinuation(b3)) {
            throw zzjk.c();
        }

        char c = (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
        chars[index] = c;
    }

    /**
     Decodes a UTF-8 encoded byte pair into UTF-16 encoded char array
     @param b1 The first byte in the UTF-8 encoded byte pair
     @param b2 The second byte in the UTF-8 encoded byte pair
     @param chars The char array into which the resulting UTF-16 encoded chars will be stored
     @param index The starting index of the char array into which the resulting UTF-16 encoded chars will be stored
     @throws zzjk If the byte pair is invalid UTF-8 encoding
     */
    public static void decode2Bytes(byte b1, byte b2, char[] chars, int index) throws zzjk {
        // C0 and C1 give only overlong forms, and lead bytes below C0 are not valid, so all of
        // them are rejected.
        if (b1 < -62 || isNotContinuation(b2)) {
            throw zzjk.c();
        }
        // For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
        char c = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
        chars[index] = c;
    }


    public static boolean isNotContinuation(byte b) {
        return b > -65;
    }
}
