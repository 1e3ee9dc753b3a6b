// Stand-in for ExoPlayer 2 (not served): a source played over and over.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class LoopingMediaSource extends BaseMediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }

    @Override
    public boolean isLooping() {
        return true;
    }
}
