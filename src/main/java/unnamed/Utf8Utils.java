/*
 * Validates and writes UTF-8 directly in byte arrays. isValidUtf8 checks the range from index to
 * end, sequence by sequence, after skipping any leading ASCII run. encodeUtf8 copies ASCII first,
 * then encodes each char or surrogate pair by hand and returns the index after the last byte
 * written. When it meets an unpaired surrogate, it re-encodes the whole string with
 * String.getBytes instead.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class Utf8Utils {
   public static final int ZERO;

   /**
    * Signed bytes below 0 have the high bit set; continuation bytes lie from -128 to -65, that is
    * 0x80 to 0xBF.
    */
   public static boolean isValidUtf8(byte[] bytes, int index, int end) {
      // skip the leading ASCII run
      while(index < end && bytes[index] >= 0) {
         ++index;
      }

      if (index >= end) {
         return true;
      }

      while(index < end) {
         int next = index + 1;
         byte byte1 = bytes[index];
         if (byte1 < 0) {
            // Leads below -32 start two-byte sequences; those below -62 (0xC2) are rejected, which
            // catches stray continuation bytes and the overlong leads 0xC0 and 0xC1.
            if (byte1 < -32) {
               if (next >= end) {
                  return false;
               }

               if (byte1 >= -62) {
                  index += 2;
                  if (bytes[next] <= -65) {
                     continue;
                  }
               }

               return false;
            }

            // Three-byte leads need two more bytes; after 0xE0 the second byte must be at least
            // 0xA0 (-96) to rule out overlong forms, and after 0xED it must stay below that so
            // surrogate code points are rejected.
            if (byte1 < -16) {
               if (next >= end - 1) {
                  return false;
               }

               int third = index + 2;
               byte byte2 = bytes[next];
               if (byte2 <= -65) {
                  if (byte1 == -32 && byte2 < -96) {
                     return false;
                  }

                  if (byte1 == -19 && byte2 >= -96) {
                     return false;
                  }

                  index += 3;
                  if (bytes[third] <= -65) {
                     continue;
                  }
               }

               return false;
            }

            if (next >= end - 2) {
               return false;
            }

            int third = index + 2;
            int byte2 = bytes[next];
            if (byte2 <= -65) {
               byte2 += 112;
               // Folds the lead's low bits and the second byte into one test that gives 0 only for
               // valid four-byte starts. Example: 0xF0 0x90 gives 0 and passes; 0xF0 0x80 gives
               // -16, which shifts to -1 and fails as overlong; 0xF4 0x90 gives 0x40000000, which
               // shifts to 1 and fails as above U+10FFFF.
               if (byte2 + (byte1 << 28) >> 30 == 0) {
                  int fourth = index + 3;
                  if (bytes[third] <= -65) {
                     index += 4;
                     if (bytes[fourth] <= -65) {
                        continue;
                     }
                  }
               }
            }

            return false;
         }

         // An ASCII byte inside the multibyte part advances by one.
         index = next;
      }

      return true;
   }

   /**
    * Writes from offset using at most length bytes, and throws ArrayIndexOutOfBoundsException when
    * they do not fit.
    */
   public static int encodeUtf8(byte[] bytes, int offset, int length, String string) {
      int utf16Length = string.length();
      int i = 0;
      int j;

      // fast path for the leading ASCII run
      while(true) {
         j = offset + length;
         if (i >= utf16Length) {
            break;
         }

         int k = i + offset;
         if (k >= j) {
            break;
         }

         char c = string.charAt(i);
         if (c >= 128) {
            break;
         }

         bytes[k] = (byte)c;
         ++i;
      }

      if (i == utf16Length) {
         // Every char was ASCII and fit, so each took exactly one byte.
         return offset + utf16Length;
      }

      int outIndex = offset + i;

      for(; i < utf16Length; ++i) {
         char c = string.charAt(i);
         if (c < 128 && outIndex < j) {
            bytes[outIndex] = (byte)c;
            ++outIndex;
         } else if (c < 2048 && outIndex <= j - 2) {
            // The cast keeps only the low byte of 960, which is 0xC0, the two-byte lead marker;
            // for example é (233) becomes 0xC3 0xA9.
            bytes[outIndex] = (byte)(960 | c >>> 6);
            bytes[outIndex + 1] = (byte)(128 | c & 63);
            outIndex += 2;
         } else {
            // Taken for any surrogate, or when fewer than three bytes remain; a non-surrogate that
            // lands here also has fewer than four bytes left and throws below.
            if (c >= '\ud800' && c <= '\udfff' || outIndex > j - 3) {
               if (outIndex > j - 4) {
                  if (c >= '\ud800' && c <= '\udfff') {
                     ++i;
                     // For an unpaired surrogate the whole string is re-encoded by String.getBytes
                     // and copied from offset, replacing the bytes already written.
                     if (i == string.length() || !Character.isSurrogatePair(c, string.charAt(i))) {
                        // unpaired surrogate: fall back to the platform encoder
                        byte[] encoded = string.getBytes(StandardCharsets.UTF_8);
                        int encodedLength = encoded.length;
                        if (encodedLength > length) {
                           throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
                        }

                        System.arraycopy(encoded, 0, bytes, offset, encodedLength);
                        return offset + encodedLength;
                     }
                  }

                  throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
               }

               ++i;
               if (i != string.length()) {
                  char low = string.charAt(i);
                  if (Character.isSurrogatePair(c, low)) {
                     // A valid pair becomes four bytes; for example U+1F600 gives 0xF0 0x9F 0x98
                     // 0x80.
                     int last = outIndex + 3;
                     int codePoint = Character.toCodePoint(c, low);
                     bytes[outIndex] = (byte)(240 | codePoint >>> 18);
                     bytes[outIndex + 1] = (byte)(128 | 63 & codePoint >>> 12);
                     bytes[outIndex + 2] = (byte)(128 | 63 & codePoint >>> 6);
                     outIndex += 4;
                     bytes[last] = (byte)(128 | codePoint & 63);
                     continue;
                  }
               }

               // A missing or non-matching low surrogate falls back to re-encoding the whole
               // string, as above.
               byte[] encoded = string.getBytes(StandardCharsets.UTF_8);
               int encodedLength = encoded.length;
               if (encodedLength > length) {
                  throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
               }

               System.arraycopy(encoded, 0, bytes, offset, encodedLength);
               return offset + encodedLength;
            }

            // The cast keeps only the low byte of 480, which is 0xE0, the three-byte lead marker.
            bytes[outIndex] = (byte)(480 | c >>> 12);
            bytes[outIndex + 1] = (byte)(128 | 63 & c >>> 6);
            bytes[outIndex + 2] = (byte)(128 | c & 63);
            outIndex += 3;
         }
      }

      return outIndex;
   }

   static {
      ZERO = 0;
      int level = MemorySupport.level;
   }
}
