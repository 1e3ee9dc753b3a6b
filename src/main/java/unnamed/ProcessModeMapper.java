/*
 * Maps a processing mode to demo assets: negative and slide get their own entries and every other
 * mode gets the default.
 */
package unnamed;

import com.dordanor.Core.AlgoUtils;

public final class ProcessModeMapper {
    public static DemoAssets toFilterMode(AlgoUtils.PROCESS_MODE mode) {
        switch (mode) {
            case NEGATIVE:
                return DemoAssets.NEGATIVE;
            case SLIDE:
                return DemoAssets.SLIDE;
            default:
                return DemoAssets.DEFAULT;
        }
    }

}
