/*
 * Handles the outcome of a microphone permission request for one VoiceRecordingView. A denial logs
 * an event and shows a dialog. A grant builds an AAC-in-MPEG-4 MediaRecorder writing to
 * audioDirectory/audioFileName, starts the view's timer and the recorder, and puts the view into
 * Recording. The recorder is left on the view for stopRecording to release. audioDirectory must be
 * set before the grant arrives.
 */
package com.dordanor.Album;

import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import unnamed.PermissionCallback;
import unnamed.UiUtils;

public final class VoiceRecordingPermissionCallback implements PermissionCallback {
  public final VoiceRecordingView view;

  @Override
  public final void onPermissionDenied() {
      VoiceRecordingView view = this.view;
      view.trackEvent("AUDIO_NO_PERMISSIONS");
      UiUtils.showPermissionDialog(view.getContext(), "Microphone access is needed in order to add voice captions", false);
  }

  @Override
  public final void onPermissionGranted() {
      // A fresh recorder replaces the view's field, and the setters run in the order MediaRecorder
      // requires: source, format, encoder, output file, then prepare.
      this.view.recorder = new MediaRecorder();
      this.view.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      this.view.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      this.view.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      this.view.recorder.setOutputFile(this.view.audioDirectory.getAbsolutePath() + "/" + this.view.audioFileName);

      try {
          this.view.recorder.prepare();
          // The timer starts just before the recorder, so elapsedSeconds counts from the start of
          // capture.
          this.view.startTimer();
          this.view.recorder.start();
          // The UI switches to Recording only once the recorder has started.
          VoiceRecordingView.updateState(this.view, VoiceRecordingView.RecordingState.Recording);
          this.view.trackEvent("AUDIO_RECORD_START");
      } catch (final IOException e) {
          // Only prepare() throws IOException here, so the timer has not started and the view's
          // state is unchanged.
          Log.e("Error", "Recorder prepare() failed: " + e.getMessage());
          Toast.makeText(this.view.getContext(), "Unable to start recording", Toast.LENGTH_SHORT).show();
      }
  }

  @Override
  public final String[] getRequiredPermissions() {
      return new String[]{"android.permission.RECORD_AUDIO"};
  }

  public VoiceRecordingPermissionCallback(VoiceRecordingView view) {
      this.view = view;
  }
}
