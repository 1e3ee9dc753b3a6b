// Stand-in for ExoPlayer 2 (not served): picks the tracks a player plays.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
