// Stand-in for ExoPlayer 2 (not served): reads media bytes.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
