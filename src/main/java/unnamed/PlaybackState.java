/*
 * Holds an immutable snapshot of player state. Each change builds a new object through a copyWith
 * method, which copies every field and replaces only the ones it takes as arguments. The position
 * snapshot and its realtime stamp form a pair. While isPlaying holds, getCurrentPositionUs
 * extrapolates from that pair at the current playback speed instead of returning a stored value.
 * createInitial supplies the starting state: an empty timeline, a placeholder period and default
 * parameters.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlaybackException;

import java.util.List;

public final class PlaybackState {
    public final List staticMetadata;
    public final ExoPlaybackException playbackError;
    public final MediaPeriodKey loadingMediaPeriodId;
    public final boolean isLoading;
    public final TrackGroupList trackGroups;
    public final TrackSelection trackSelectorResult;
    public final boolean isSleeping;
    public final ConfigHolder timeline;
    public final MediaPeriodKey periodId;
    public final int playbackState;
    public final boolean playWhenReady;
    public final int playbackSuppressionReason;
    public final PlaybackParameters playbackParameters;
    public final int playWhenReadyChangeReason;
    public final long positionUs;
    public final long durationUs;
    /**
     * These four volatile fields are the only ones that are not final; every other field is fixed
     * at construction.
     */
    public volatile long bufferedPositionUs;
    public volatile long totalBufferedDurationUs;
    public volatile long positionUsSnapshot;
    public volatile long positionRealtimeMs;
    /**
     * Wraps a fresh Object that no other code receives, and serves as the placeholder period id in
     * the initial state.
     */
    public static final MediaPeriodKey DUMMY_MEDIA_ID = new MediaPeriodKey(new Object());

    public PlaybackState(ConfigHolder timeline, MediaPeriodKey periodId, long positionUs, long durationUs, int playbackState, ExoPlaybackException playbackError, boolean isLoading, TrackGroupList trackGroups, TrackSelection trackSelectorResult, List staticMetadata, MediaPeriodKey loadingMediaPeriodId, boolean playWhenReady, int playWhenReadyChangeReason, int playbackSuppressionReason, PlaybackParameters playbackParameters, long bufferedPositionUs, long totalBufferedDurationUs, long positionUsSnapshot, long positionRealtimeMs, boolean isSleeping) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
        this.playbackState = playbackState;
        this.playbackError = playbackError;
        this.isLoading = isLoading;
        this.trackGroups = trackGroups;
        this.trackSelectorResult = trackSelectorResult;
        this.staticMetadata = staticMetadata;
        this.loadingMediaPeriodId = loadingMediaPeriodId;
        this.playWhenReady = playWhenReady;
        this.playWhenReadyChangeReason = playWhenReadyChangeReason;
        this.playbackSuppressionReason = playbackSuppressionReason;
        this.playbackParameters = playbackParameters;
        this.bufferedPositionUs = bufferedPositionUs;
        this.totalBufferedDurationUs = totalBufferedDurationUs;
        this.positionUsSnapshot = positionUsSnapshot;
        this.positionRealtimeMs = positionRealtimeMs;
        this.isSleeping = isSleeping;
    }

    /**
     * The initial state uses state code 1 with playWhenReady false, is not loading, has zero
     * buffered and snapshot positions, and has no error. The same placeholder key is both periodId
     * and loadingMediaPeriodId, and only the track selection comes from the caller.
     */
    public static PlaybackState createInitial(TrackSelection trackSelection) {
        ConfigHolder configHolder = ConfigHolder.EMPTY;
        MediaPeriodKey periodKey = DUMMY_MEDIA_ID;
        TrackGroupList trackGroupList = TrackGroupList.EMPTY;
        FixedList emptyList = FixedList.EMPTY;
        PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
        return new PlaybackState(configHolder, periodKey, -9223372036854775807L, 0L, 1, null, false, trackGroupList, trackSelection, emptyList, periodKey, false, 1, 0, playbackParameters, 0L, 0L, 0L, 0L, false);
    }

    /**
     * Freezes the extrapolated position into positionUsSnapshot and stamps it with the current
     * time. Example: a snapshot of 1,000,000 µs while playing at speed 1, copied 500 ms later,
     * gives a new snapshot near 1,500,000 µs. positionUs itself is left unchanged.
     */
    public final PlaybackState copyWithPositionUpdate() {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.getCurrentPositionUs(), SystemClock.elapsedRealtime(), this.isSleeping);
    }

    /**
     * Replaces only loadingMediaPeriodId; periodId stays as it was.
     */
    public final PlaybackState copyWithPeriodId(MediaPeriodKey loadingPeriodId) {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    /**
     * Replaces the period, positions, duration, total buffered duration, tracks and metadata, and
     * restamps the realtime to now. Extrapolation then starts from the given snapshot at this
     * moment, and bufferedPositionUs is kept.
     */
    public final PlaybackState copyWithLoadingInfo(MediaPeriodKey periodId, long positionUsSnapshot, long positionUs, long durationUs, long totalBufferedDurationUs, TrackGroupList trackGroups, TrackSelection trackSelectorResult, List staticMetadata) {
        return new PlaybackState(this.timeline, periodId, positionUs, durationUs, this.playbackState, this.playbackError, this.isLoading, trackGroups, trackSelectorResult, staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, totalBufferedDurationUs, positionUsSnapshot, SystemClock.elapsedRealtime(), this.isSleeping);
    }

    /**
     * The parameter order (reason, suppression, flag) differs from the constructor's (flag,
     * reason, suppression).
     */
    public final PlaybackState copyWithPlayWhenReady(int playWhenReadyChangeReason, int playbackSuppressionReason, boolean playWhenReady) {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    /**
     * Passing null stores a state without an error.
     */
    public final PlaybackState copyWithPlaybackError(ExoPlaybackException exoPlaybackException) {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, this.playbackState, exoPlaybackException, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    public final PlaybackState copyWithPlaybackParameters(PlaybackParameters playbackParameters) {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    /**
     * A change of state can change isPlaying. If playback stops without a copyWithPositionUpdate
     * first, getCurrentPositionUs then returns the older snapshot instead of the position reached.
     */
    public final PlaybackState copyWithPlaybackState(int playbackState) {
        return new PlaybackState(this.timeline, this.periodId, this.positionUs, this.durationUs, playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    /**
     * Replaces only the timeline, keeping periods and positions as they are.
     */
    public final PlaybackState copyWithTimeline(ConfigHolder configHolder) {
        return new PlaybackState(configHolder, this.periodId, this.positionUs, this.durationUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingMediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUsSnapshot, this.positionRealtimeMs, this.isSleeping);
    }

    public final long getCurrentPositionUs() {
        // When not playing, the stored snapshot is returned as it is, with no extrapolation.
        if (!this.isPlaying()) {
            return this.positionUsSnapshot;
        }
        long snapshotUs;
        long realtimeMs;
        // Read both volatile fields until they form a consistent pair
        do {
            realtimeMs = this.positionRealtimeMs;
            snapshotUs = this.positionUsSnapshot;
        } while (realtimeMs != this.positionRealtimeMs);
        // Example: a snapshot of 2,000,000 µs, 300 ms elapsed and speed 2.0 give 2,000 ms + 600 ms
        // = 2,600 ms, which converts back to 2,600,000 µs.
        long elapsedMs = SystemClock.elapsedRealtime() - realtimeMs;
        return ArrayUtils2.msToUs(ArrayUtils2.usToMs(snapshotUs) + (long) ((float) elapsedMs * this.playbackParameters.speed));
    }

    /**
     * All three conditions are required: state code 3, playWhenReady true and suppression reason
     * 0. A ready state with suppression reason 1 is not playing, so its position stays frozen.
     */
    public final boolean isPlaying() {
        return this.playbackState == 3 && this.playWhenReady && this.playbackSuppressionReason == 0;
    }
}
