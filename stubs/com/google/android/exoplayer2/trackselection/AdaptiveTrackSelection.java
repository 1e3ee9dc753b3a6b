// Stand-in for ExoPlayer 2 (not served): adaptive track choice (the platform player picks its tracks).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
