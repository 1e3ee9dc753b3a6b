/*
 * Computes how many bytes a string takes in UTF-8 without encoding it, and picks a Utf8Mode from
 * build flags and a device check.
 */
package unnamed;

public abstract class Utf8Length {
    /**
     * Mode 1 is chosen only when both flags are on and the device is not legacy; otherwise mode 0
     * is chosen.
     */
    public static final Utf8Mode utf8Mode = BuildFlags.fastUtf8 && BuildFlags.nativeUtf8 && !DeviceCheck.isLegacyDevice()
            ? new Utf8Mode(1) : new Utf8Mode(0);

    // Counts the bytes needed to encode the string as UTF-8
    public static int utf8Length(String str) {
        int utf16Length = str.length();
        int extraBytes = 0;
        int index = 0;
        // Skips the ASCII prefix, whose one byte per char is already counted because byteCount
        // starts at the string length.
        while (index < utf16Length && str.charAt(index) < 128) {
            index++;
        }
        int byteCount = utf16Length;
        while (index < utf16Length) {
            char ch = str.charAt(index);
            if (ch < 2048) {
                // (127 - ch) >>> 31 is 1 for ch above 127 and 0 otherwise. So é (233) adds one
                // byte, two in total.
                byteCount += (127 - ch) >>> 31;
                index++;
                continue;
            }
            int charCount = str.length();
            for (; index < charCount; index++) {
                char current = str.charAt(index);
                if (current < 2048) {
                    extraBytes += (127 - current) >>> 31;
                } else {
                    // Chars from 2048 up take three bytes. A high surrogate with its pair adds 2
                    // and skips the low char, giving four bytes for the two chars. A lone
                    // surrogate throws.
                    extraBytes += 2;
                    if (55296 <= current && current <= 57343) {
                        if (Character.codePointAt(str, index) < 65536) {
                            throw new InvalidSurrogateException(index, charCount);
                        }
                        index++;
                    }
                }
            }
            byteCount += extraBytes;
            break;
        }
        // A total smaller than the length means the int wrapped, and the message adds 2^32 to
        // report the true count.
        if (byteCount >= utf16Length) {
            return byteCount;
        }
        throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (((long) byteCount) + 4294967296L));
    }
}
