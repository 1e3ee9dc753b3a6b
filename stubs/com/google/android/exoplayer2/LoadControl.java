// Stand-in for ExoPlayer 2 (not served): how much media is buffered.
package com.google.android.exoplayer2;

public interface LoadControl {
}
