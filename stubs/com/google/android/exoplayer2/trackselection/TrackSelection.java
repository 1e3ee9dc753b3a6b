// Stand-in for ExoPlayer 2 (not served): a choice of tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
