/*
 * When the player is ready, sets the video to loop and scales the onboarding fragment's video view
 * along one axis so that the video fills the view without distortion. If the fragment is still
 * added, it then posts a follow-up task to the view. Every kind value takes the same branch, so
 * the owner must be an OnboardingFragment.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Every kind expects an OnboardingFragment owner (its video, kind 1); the playback kind 0 is
 * MediaPreparedListenerLibrary's, out of the build.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final androidx.fragment.app.Fragment owner;

    public MediaPreparedListener(final androidx.fragment.app.Fragment owner, final int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        switch (this.kind) {
            default: {
                final OnboardingFragment onboardingFragment = (OnboardingFragment) this.owner;
                mediaPlayer.setLooping(true);
                // The ratio compares the video's aspect with the view's aspect. For a 1920x1080
                // video in a 1080x1080 view, the ratio is 1.778, which is at least 1, so scaleX
                // becomes 1.778. For a 1080x1920 video in the same view, the ratio is 0.5625, so
                // scaleY becomes 1/0.5625 ≈ 1.778.
                final float ratio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight()
                        / ((float) onboardingFragment.videoView.getWidth() / onboardingFragment.videoView.getHeight());
                final View videoView = onboardingFragment.videoView;
                if (ratio >= 1.0f) {
                    videoView.setScaleX(ratio);
                }
                else {
                    videoView.setScaleY(1.0f / ratio);
                }
                // The follow-up task is posted only while the fragment is attached, so a prepare
                // that finishes after detach scales the view but posts nothing.
                if (onboardingFragment.isAdded()) {
                    onboardingFragment.videoView.post(new TaskRunner3(18, onboardingFragment));
                }
                return;
            }
        }
    }
}
