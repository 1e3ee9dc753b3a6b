// Stand-in for ExoPlayer 2 (not served): the default buffering (the platform player buffers on its own).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl() {
    }
}
