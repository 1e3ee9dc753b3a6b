/*
 * Player event callbacks, each with an empty default body, so an implementer overrides only the
 * events it needs. Errors arrive through both onPlayerError and onPlayerErrorChanged, and cues
 * through two onCues overloads.
 */
package unnamed;

import androidx.media3.common.PlaybackException;

import java.util.List;

public interface PlayerListener {
    default void onMediaMetadataChanged(MetadataInfo metadata) {}

    default void onMediaItemTransition(MediaEntry entry, int reason) {}

    default void onPlayerError(PlaybackException error) {}

    default void onPositionDiscontinuity(int position, int reason) {}

    default void onIsLoadingChanged(boolean isLoading) {}

    default void onAudioSessionIdChanged(int audioSessionId) {}

    default void onAvailableCommandsChanged(CommandSet commands) {}

    default void onVideoSizeChanged(VideoDimensions videoSize) {}

    default void onTracksChanged(TrackGroups tracks) {}

    default void onIsPlayingChanged(boolean isPlaying) {}

    default void onDeviceVolumeChanged(int volume, boolean muted) {}

    default void onPlaybackStateChanged(int playbackState) {}

    default void onShuffleModeEnabledChanged(boolean enabled) {}

    /**
     * This overload takes a CueSet and the later one takes a List. A call with a null literal is
     * ambiguous between them unless the argument is cast.
     */
    default void onCues(CueSet cues) {}

    default void onTrackSelectionParametersChanged(TrackSelectionSettings parameters) {}

    /**
     * Unlike onPositionDiscontinuity, this receives both the old and the new position snapshot
     * after the reason.
     */
    default void onPositionInfoChanged(int reason, PositionSnapshot oldPosition, PositionSnapshot newPosition) {}

    default void onPlaybackSuppressionReasonChanged(int reason) {}

    default void onAudioAttributesChanged(AudioSettings audioAttributes) {}

    default void onRepeatModeChanged(int repeatMode) {}

    default void onRenderedFirstFrame() {}

    default void onSkipSilenceEnabledChanged(boolean enabled) {}

    default void onCues(List cues) {}

    /**
     * The reason comes first here, before the boolean, unlike most callbacks.
     */
    default void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {}

    default void onPlaybackParametersChanged(PlaybackSettings parameters) {}

    default void onDeviceInfoChanged(DeviceDetails deviceInfo) {}

    default void onPlayerErrorChanged(PlaybackException error) {}
}
