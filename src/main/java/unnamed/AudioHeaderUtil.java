/*
 * Static helpers for two separate jobs: handling a small bit-packed audio frame header, and
 * turning a configuration callback's pop-up settings into NavigationOptions. writeHeader writes a
 * 16-bit 0xFFFF marker followed by a 24-bit size, which is the long-size form that parseAc3Header
 * accepts. parseAc3Header reads fields in stream order from a BitReader and looks up its per-frame
 * count in the shared frameSizes table.
 */
package unnamed;

public abstract class AudioHeaderUtil {
    /**
     * Indexed by the 4-bit rate index in parseAc3Header; the table has 14 entries, so the range
     * checks there keep indices 14 and 15 out.
     */
    public static final int[] frameSizes = new int[]{2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};

    /**
     * Resets the buffer to 7 bytes and writes two fixed bytes, then the 0xFFFF long-size marker,
     * then size as 24 bits big-endian. For example, size 0x012345 gives bytes 0x01, 0x23, 0x45,
     * and any bits above 24 are dropped.
     */
    public static void writeHeader(int size, ParsableByteArray buffer) {
        buffer.reset(7);
        byte[] data = buffer.data;
        data[0] = -84;
        data[1] = 64;
        data[2] = -1;
        data[3] = -1;
        data[4] = (byte)(size >> 16 & 255);
        data[5] = (byte)(size >> 8 & 255);
        data[6] = (byte)(size & 255);
    }

    /**
     * Runs the callback on a fresh PopUpBuilder, copies its pop-up target into the builder's
     * options, then builds NavigationOptions. A route takes precedence over a numeric id: when a
     * route is set, the id is first cleared to -1 and later replaced by the route's hash, and the
     * route string is also kept on the result.
     */
    public static final NavigationOptions buildNavDestination(AnimationSpec animationSpec) {
        PopUpBuilder builder = new PopUpBuilder();
        animationSpec.invoke(builder);
        String route = builder.popUpToRoute;
        NavOptionsState state = builder.options;
        if (route != null) {
            boolean inclusive = builder.inclusive;
            boolean saveState = builder.saveState;
            state.popUpToRoute = route;
            state.popUpToId = -1;
            state.inclusive = inclusive;
            state.saveState = saveState;
        } else {
            int id = builder.popUpToId;
            boolean inclusive = builder.inclusive;
            boolean saveState = builder.saveState;
            state.popUpToId = id;
            state.popUpToRoute = null;
            state.inclusive = inclusive;
            state.saveState = saveState;
        }
        String stateRoute = state.popUpToRoute;
        if (stateRoute != null) {
            boolean inclusive = state.inclusive;
            boolean saveState = state.saveState;
            int enterAnim = state.enterAnim;
            int exitAnim = state.exitAnim;
            int defaultId = NavDestinationInfo.DEFAULT_ID;
            // Routes are identified by the hash of their deep link form.
            int routeId = "android-app://androidx.navigation/".concat(stateRoute).hashCode();
            NavigationOptions options = new NavigationOptions(false, false, routeId, inclusive, saveState, enterAnim, exitAnim);
            options.popUpToRoute = stateRoute;
            return options;
        }
        // With no route, the numeric pop-up id passes through unchanged.
        int id = state.popUpToId;
        boolean inclusive = state.inclusive;
        boolean saveState = state.saveState;
        int enterAnim = state.enterAnim;
        int exitAnim = state.exitAnim;
        return new NavigationOptions(false, false, id, inclusive, saveState, enterAnim, exitAnim);
    }

    /**
     * Expects the reader at the start of a header and consumes the fields in order. The result
     * holds the sample rate, the total frame size and the sample count, and the count stays 0 when
     * the rate index fails the checks below.
     */
    public static DateSelection parseAc3Header(BitReader reader) {
        int syncWord = reader.readBits(16);
        int frameSize = reader.readBits(16);
        int headerSize;
        // A 16-bit size of 0xFFFF is followed by the real 24-bit size.
        if (frameSize == 65535) {
            frameSize = reader.readBits(24);
            headerSize = 7;
        } else {
            headerSize = 4;
        }
        // A 16-bit size of 100 gives 104, and the escaped form with a 24-bit 100 gives 107; the
        // sync word check below adds 2 more.
        frameSize += headerSize;
        if (syncWord == 44097) {
            frameSize += 2;
        }
        // A 2-bit value of 3 opens a variable-length field: 2-bit groups are read and dropped for
        // as long as the following flag bit is set.
        if (reader.readBits(2) == 3) {
            do {
                reader.readBits(2);
            } while (reader.readBit());
        }
        int sequenceCounter = reader.readBits(10);
        if (reader.readBit() && reader.readBits(3) > 0) {
            reader.skipBits(2);
        }
        int sampleRate = reader.readBit() ? 48000 : 44100;
        int rateIndex = reader.readBits(4);
        int sampleCount = 0;
        // At 44100 only rate index 13 yields a count; any other index leaves 0.
        if (sampleRate == 44100 && rateIndex == 13) {
            sampleCount = frameSizes[rateIndex];
        } else if (sampleRate == 48000 && rateIndex < 14) {
            sampleCount = frameSizes[rateIndex];
            // At 48000, some indices gain one extra sample depending on where the counter sits in
            // a 5-step cycle. For example, counter 7 gives phase 2, so index 8 yields
            // frameSizes[8] = 800 plus 1, which is 801. Phase 0 never adds.
            int phase = sequenceCounter % 5;
            if (phase == 1 || phase == 3) {
                if (rateIndex == 3 || rateIndex == 8) {
                    sampleCount = sampleCount + 1;
                }
            } else if (phase == 2) {
                if (rateIndex == 8 || rateIndex == 11) {
                    sampleCount = sampleCount + 1;
                }
            } else if (phase == 4) {
                if (rateIndex == 3 || rateIndex == 8 || rateIndex == 11) {
                    sampleCount = sampleCount + 1;
                }
            }
        }
        return new DateSelection(sampleRate, frameSize, sampleCount, 0);
    }
}
