/*
 * Timeline that always holds exactly one window and one period covering the given duration. The
 * period's uid is a single shared sentinel object, and index checks with size 1 accept only index
 * 0 for both windows and periods.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class SinglePeriodTimeline extends ConfigHolder {
    /**
     * Matched by identity in getIndexOfPeriod, so only this exact object maps to index 0; any
     * other value, including null, gives -1.
     */
    public static final Object PERIOD_UID = new Object();

    public final long durationUs;

    public final long positionUs;

    public final boolean isDynamic;
    public final MediaItem mediaItem;
    public final LocalConfiguration localConfiguration;

    public SinglePeriodTimeline(long durationUs, boolean isDynamic, boolean isSeekable, MediaItem mediaItem) {
        // The window position is set to the full duration, not to zero.
        this.positionUs = durationUs;
        this.durationUs = durationUs;
        this.isDynamic = isDynamic;
        mediaItem.getClass();
        this.mediaItem = mediaItem;
        // The media item's local configuration is kept only for a seekable timeline; otherwise
        // null is stored.
        this.localConfiguration = isSeekable ? mediaItem.localConfiguration : null;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        return PERIOD_UID == uid ? 0 : -1;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        Assertions.checkIndex(periodIndex, 1);
        // The id is filled in only when setIds is true; durationUs and the shared empty ad state
        // go into the caller's period object, which is returned.
        Object id = setIds ? PERIOD_UID : null;
        period.getClass();
        period.set(null, id, 0, durationUs, 0L, AdPlaybackState.NONE, false);
        return period;
    }

    @Override
    public final int getPeriodCount() {
        return 1;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        Assertions.checkIndex(periodIndex, 1);
        return PERIOD_UID;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        Assertions.checkIndex(windowIndex, 1);
        Object windowId = Window.SINGLE_WINDOW_UID;
        // defaultPositionProjectionUs is ignored; the caller's window is filled from the
        // constructor's values and returned.
        window.set(mediaItem, isDynamic, false, localConfiguration, 0L, positionUs);
        return window;
    }

    @Override
    public final int getWindowCount() {
        return 1;
    }

    static {
        ClippingBuilder clippingBuilder = new ClippingBuilder();
        ImmutableSequence emptySequence = ImmutableLists.EMPTY;
        ArrayImmutableList emptyList = ArrayImmutableList.EMPTY;
        List streamKeys = Collections.EMPTY_LIST;
        ArrayImmutableList subtitles = ArrayImmutableList.EMPTY;
        LiveConfigBuilder liveConfigBuilder = new LiveConfigBuilder();
        RequestMetadata requestMetadata = RequestMetadata.EMPTY;
        Uri uri = Uri.EMPTY;
        if (uri != null) {
            new PlaybackProperties(uri, null, null, streamKeys, subtitles, null, -9223372036854775807L);
        }
        int defaultIndex = MediaItem.defaultIndex;
        clippingBuilder.buildProperties();
        liveConfigBuilder.build();
        MediaMetadata metadata = MediaMetadata.EMPTY;
    }
}
