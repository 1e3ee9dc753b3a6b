package unnamed;

import com.dordanor.Album.VoiceRecordingView;

/**
 * Fetches a voice caption that is not on this device yet from cloud storage, then plays it
 * (DispatchRunnable2's kinds 16 and 17, which stay out of the build with that class). A failed
 * fetch puts the view back to Off.
 */
public final class VoiceSyncTask implements Runnable, DownloadCallback {
    public final int kind;
    public final VoiceRecordingView firstArg;
    public final String secondArg;

    public VoiceSyncTask(int kind, VoiceRecordingView firstArg, String secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        VoiceRecordingView view = this.firstArg;
        String query = this.secondArg;
        CloudUploader.instance.download(query, this);
    }

    @Override
    public final void onResult(String s3Key, final boolean success) {
        final VoiceRecordingView view = this.firstArg;
        final String query = this.secondArg;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    view.playAudio(query);
                } else {
                    view.stopRecording();
                }
            }
        });
    }
}
