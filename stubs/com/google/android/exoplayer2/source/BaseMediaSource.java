// Stand-in for ExoPlayer 2 (not served): the base of the media sources.
package com.google.android.exoplayer2.source;

public abstract class BaseMediaSource implements MediaSource {
    @Override
    public boolean isLooping() {
        return false;
    }
}
