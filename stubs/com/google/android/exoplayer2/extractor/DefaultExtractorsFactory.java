// Stand-in for ExoPlayer 2 (not served): the default container readers (the platform player reads the containers).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
