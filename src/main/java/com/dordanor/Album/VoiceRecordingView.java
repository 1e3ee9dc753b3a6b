/*
 * Records, plays and deletes a voice caption whose metadata sits in audioInfo under AudioFile,
 * AudioLength and AudioTimestamp. Recording begins in VoiceRecordingPermissionCallback after the
 * microphone grant. playRecording either plays the local file or shows Syncing while a
 * VoiceSyncTask fetches it. Every state change goes through setState, which swaps the background
 * animation, refreshes the labels and toggles the host's hint. A one-second Timer drives the
 * elapsed label and ends recording at 60 seconds. stopRecording tears down the recorder, player
 * and timer.
 */
package com.dordanor.Album;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dordanor.Core.FileUtils;
import com.dordanor.SingleShot.SinglePhotoVoiceDialog;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import unnamed.VoiceSyncTask;
import unnamed.EventLogger;
import unnamed.PlaybackCompletionListener;
import unnamed.PopupFragment;
import unnamed.VoiceRecordingDialogFragment;

public class VoiceRecordingView extends LinearLayout {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Off is idle; every other value makes isBusy true and gives the background drawable a looping
     * animation.
     */
    public enum RecordingState {
        Off,
        Recording,
        Playing,
        Syncing,
    }

    public VoiceRecordingBgDrawable backgroundDrawable;
    public LocalizedTextView elapsedTimeView;
    public LocalizedTextView maxTimeView;
    public LocalizedTextView deleteView;
    public LocalizedTextView captionView;
    public LocalizedTextView recordingIndicatorView;
    /**
     * Folder that AudioFile names are resolved against for writing, playing and deleting.
     */
    public File audioDirectory;
    public FragmentActivity fragmentManager;
    /**
     * Cast in this class to SinglePhotoVoiceDialog and VoiceRecordingDialogFragment, so any
     * non-null value must be both.
     */
    public VoiceRecordingCallback callback;
    public RecordingState state = RecordingState.Off;
    public boolean photoMode;
    public String audioFileName;
    public Timer timer;
    /**
     * Incremented on the Timer thread and read on the UI thread; startTimer and stopRecording
     * reset it to 0.
     */
    public int elapsedSeconds;
    public MediaRecorder recorder;
    public MediaPlayer player;
    /**
     * Caption metadata; stopRecording writes to it, and playRecording and deleteRecording read it,
     * so it must be set before they run.
     */
    public NSDictionary audioInfo;
    public VoiceRecordingDialogFragment attachedHost;

    public VoiceRecordingView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    /**
     * Acts only when hasRecording is true. It deletes the file, only logging a failed delete,
     * drops the three metadata keys and returns to Off. It then shows a Deleted popup and, with a
     * callback, saves the photo and broadcasts a reload so the activity shows the change.
     */
    public static void deleteRecording(final VoiceRecordingView view) {
        if (view.hasRecording()) {
            view.trackEvent("AUDIO_DELETE");
            NSObject audioFile = view.audioInfo.get("AudioFile");
            // If the dictionary reports audio but has no AudioFile, this throws
            // NullPointerException before anything is removed.
            Objects.requireNonNull(audioFile);
            File file = new File(view.audioDirectory, audioFile.toString());
            if (!file.delete()) {
                Log.w("VoiceRecordingView", "Unable to delete audio file: " + file.getName());
            }
            view.audioInfo.remove("AudioFile");
            view.audioInfo.remove("AudioLength");
            view.audioInfo.remove("AudioTimestamp");

            if (view.backgroundDrawable.hasRecording) {
                view.backgroundDrawable.hasRecording = false;
                view.backgroundDrawable.invalidateSelf();
            }

            view.setState(RecordingState.Off);
            view.backgroundDrawable.invalidateSelf();
            new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Deleted").showIn(view.fragmentManager);

            // Save the photo and let the activity reload it
            if (view.callback != null) {
                // The callback must be a SinglePhotoVoiceDialog, or this cast throws
                // ClassCastException.
                SinglePhotoVoiceDialog controller = (SinglePhotoVoiceDialog) view.callback;
                controller.photo.saveQuads();
                controller.activity.broadcastQuadReload(controller.position, controller.photo.getShotPath(), controller.photo.getShotPath());
            }
        }
    }

    /**
     * Resolves AudioFile against audioDirectory. An absent file switches to Syncing and hands the
     * path to a VoiceSyncTask on a new thread; an existing one plays at once.
     */
    public static void playRecording(final VoiceRecordingView view) {
        NSObject audioFile = view.audioInfo.get("AudioFile");
        // With no stored AudioFile this throws NullPointerException, so hasRecording should be
        // true before calling.
        Objects.requireNonNull(audioFile);
        final String filePath = view.audioDirectory.getAbsolutePath() + "/" + audioFile;
        if (!FileUtils.pathExists(filePath)) {
            view.setState(RecordingState.Syncing);

            // The audio file is not available locally yet, fetch it in the background
            Thread syncThread = new Thread(new VoiceSyncTask(16, view, filePath));
            syncThread.start();
        } else {
            view.playAudio(filePath);
        }
    }

    /**
     * Static route to the private setState, used by VoiceRecordingPermissionCallback to enter
     * Recording.
     */
    public static void updateState(VoiceRecordingView view, RecordingState state) {
        view.setState(state);
    }

    /**
     * Formats seconds as zero-padded minutes and seconds, e.g. 75 gives 01:15; minutes are not
     * capped, so 6000 gives 100:00.
     */
    public static void showTime(LocalizedTextView label, int totalSeconds) {
        Locale current = Locale.getDefault();
        String ret = String.format(current, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
        label.setText(ret);
    }

    /**
     * The animator is replaced only when the drawable's state differs. Recording and Playing pulse
     * 0 to 1 and back every 700 ms, Syncing repeats a 3 s linear sweep, and Off gets one
     * default-length run. Labels and the hint refresh on every call.
     */
    private void setState(RecordingState val) {
        state = val;

        if (backgroundDrawable != null && backgroundDrawable.state != state) {
            if (backgroundDrawable.currentAnimator != null) {
                backgroundDrawable.currentAnimator.cancel();
                backgroundDrawable.currentAnimator = null;
            }

            backgroundDrawable.state = state;
            // ObjectAnimator finds the setter by name, so the drawable must expose
            // setAnimationPhase(float).
            ObjectAnimator newAnimator = ObjectAnimator.ofFloat(backgroundDrawable, "animationPhase", 0.0F, 1.0F);
            if (RecordingState.Recording == backgroundDrawable.state || RecordingState.Playing == backgroundDrawable.state) {
                newAnimator.setDuration(700L);
                newAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                newAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                newAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else if (RecordingState.Syncing == backgroundDrawable.state) {
                newAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                newAnimator.setRepeatMode(ObjectAnimator.RESTART);
                newAnimator.setDuration(3000L);
                newAnimator.setInterpolator(new LinearInterpolator());
            }

            backgroundDrawable.currentAnimator = newAnimator;
            newAnimator.start();
        }

        updateViews();

        // The hint shows only when idle and the photo's metadata has no audio. The callback must
        // cast to both VoiceRecordingDialogFragment and SinglePhotoVoiceDialog.
        if (callback != null) {
            VoiceRecordingDialogFragment host = (VoiceRecordingDialogFragment) callback;
            host.hintView.setVisibility(state == RecordingState.Off
                    && !MetadataUtils.hasAudio(((SinglePhotoVoiceDialog) host).photo.getInfo())
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Busy while recording, playing or fetching the caption.
     */
    public final boolean isBusy() {
        return state != RecordingState.Off;
    }

    public final boolean hasRecording() {
        return audioInfo != null && MetadataUtils.hasAudio(audioInfo);
    }

    /**
     * E.g. AUDIO_PLAY is logged as PHOTO_AUDIO_PLAY in photo mode and unchanged otherwise.
     */
    public final void trackEvent(String event) {
        String eventName = (photoMode ? "PHOTO_" : "");
        eventName = eventName.concat(event);
        EventLogger.logEvent(eventName);
    }

    /**
     * Serves both local files and paths fetched by the sync task; the timer starts just before
     * playback so the label counts from the audio's start.
     */
    public final void playAudio(String url) {
        setState(RecordingState.Playing);
        trackEvent("AUDIO_PLAY");

        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
            startTimer();
            player.start();
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
        } catch (IOException e) {
            Log.e("Error", "Player prepare() failed");
        }
    }

    /**
     * Rebuilds every label from hasRecording and state, and redraws the drawable only when its
     * hasRecording flag changes.
     */
    public final void updateViews() {
        if (backgroundDrawable != null) {
            boolean newRecording = hasRecording();
            if (backgroundDrawable.hasRecording != newRecording) {
                backgroundDrawable.hasRecording = newRecording;
                backgroundDrawable.invalidateSelf();
            }
        }

        // True only for a saved recording while the state is Off.
        boolean isRecording = hasRecording() && (state == RecordingState.Off);
        // AudioLength must hold an Integer whenever a recording exists, or this throws; -1 stands
        // for no recording.
        int audioDuration = hasRecording() ? (Integer) audioInfo.get("AudioLength").toJavaObject() : -1;

        if (deleteView != null) {
            deleteView.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
            if (isRecording) {
                // In read-only builds the delete control is GONE, freeing its layout space, rather
                // than INVISIBLE.
                boolean readOnly = getResources().getBoolean(R.bool.readOnly);

                if (readOnly) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.INVISIBLE);
                }
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        if (maxTimeView != null) {
            maxTimeView.setVisibility(isRecording ? View.GONE : View.VISIBLE);
            // Shows the stored length, or 01:00, the 60-second recording limit, when there is none
            // or it is 0.
            showTime(maxTimeView, (audioDuration > 0) ? audioDuration : 60);
        }

        if (elapsedTimeView != null) {
            // No recording's -1 shows as 00:00; the label centers when idle with a recording and
            // sits right otherwise.
            showTime(elapsedTimeView, (audioDuration >= 0) ? audioDuration : 0);
            elapsedTimeView.setGravity(Gravity.BOTTOM | (isRecording ? Gravity.CENTER : Gravity.RIGHT));
        }

        if (recordingIndicatorView != null) {
            recordingIndicatorView.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }

        if (captionView != null) {
            String formattedText = null;
            switch (state) {
                case Off:
                    formattedText = hasRecording() ? "Play saved recording" : "Add voice captions to this album";
                    captionView.setVisibility(photoMode ? View.INVISIBLE : View.VISIBLE);
                    break;
                case Recording:
                    captionView.setVisibility(View.VISIBLE);
                    formattedText = "Recording...";
                    break;
                case Playing:
                case Syncing:
                    captionView.setVisibility(View.VISIBLE);
                    formattedText = "Playing...";
                    break;
                default:
                    break;
            }

            captionView.setFormattedText(formattedText);
        }
    }

    /**
     * Ticks at once and then every second on the Timer thread, keeps the screen on, and posts each
     * tick to the UI thread. The posted value is the count before the increment, so the tick at n
     * seconds shows n. The tick at 60 seconds calls stopRecording.
     */
    public final void startTimer() {
        timer = new Timer();
        setKeepScreenOn(true);
        elapsedSeconds = 0;
        final VoiceRecordingView view = this;
        timer.scheduleAtFixedRate(new java.util.TimerTask() {
            @Override
            public void run() {
                final int elapsed = view.elapsedSeconds++;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Recording stops on its own after a minute; otherwise the shown time is
                        // updated.
                        if (elapsed >= 60) {
                            view.stopRecording();
                            return;
                        }
                        // Skips the label once both recorder and player are gone, e.g. for a tick
                        // posted just before teardown.
                        if (view.recorder != null || view.player != null) {
                            VoiceRecordingView.showTime(view.elapsedTimeView, elapsed);
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * Saves a finished recording, releases the recorder and player, cancels the timer, clears
     * keep-screen-on and returns to Off. Returns true if a recorder or player was present.
     */
    public final boolean stopRecording() {
        boolean ret = false;

        if (recorder != null) {
            try {
                // MediaRecorder.stop throws when no data was captured, e.g. right after start.
                // Then nothing is saved, and finally still releases the recorder.
                recorder.stop();

                audioInfo.put("AudioFile", audioFileName);
                // Counts the timer ticks run so far, including the immediate first one, so
                // stopping after 5.5 s stores 6.
                audioInfo.put("AudioLength", Integer.valueOf(elapsedSeconds));
                audioInfo.put("AudioTimestamp", Long.valueOf(System.currentTimeMillis()));

                String eventName = (photoMode ? "PHOTO_AUDIO_RECORD_DONE" : "");
                EventLogger.logValue(elapsedSeconds, eventName);

                if (callback != null) {
                    SinglePhotoVoiceDialog controller = ((SinglePhotoVoiceDialog) callback);
                    controller.photo.saveQuads();
                    controller.activity.broadcastQuadReload(controller.position, controller.photo.getShotPath(), controller.photo.getShotPath());
                }
            } catch (final Exception stopException) {
                Log.w("VoiceRecordingView", "Recording stop failed: " + stopException.getMessage());
            } finally {
                recorder.release();
                recorder = null;
            }

            ret = true;
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
            ret = true;
        }

        if (timer != null) {
            timer.cancel();
        }

        elapsedSeconds = 0;
        setKeepScreenOn(false);

        setState(RecordingState.Off);

        return ret;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Ensures the recorder, player and timer do not outlive the view.
        stopRecording();
        super.onDetachedFromWindow();
    }

    public void setCallback(VoiceRecordingCallback newCallback) {
        this.callback = newCallback;
    }
}
