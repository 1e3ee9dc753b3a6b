// Stand-in for ExoPlayer 2 (not served): where a player's media comes from.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The media's address. */
    Uri getUri();

    /** Whether it plays over and over. */
    boolean isLooping();
}
