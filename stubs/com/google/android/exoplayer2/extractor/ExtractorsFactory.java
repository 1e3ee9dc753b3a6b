// Stand-in for ExoPlayer 2 (not served): makes the readers of media containers.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
