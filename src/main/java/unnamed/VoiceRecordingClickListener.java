package unnamed;

import android.view.View;

import com.dordanor.Album.VoiceRecordingPermissionCallback;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.colorize.R;

import kotlin.jvm.functions.Function0;

/**
 * Buttons of a VoiceRecordingView: 0 the round button (stops what runs, else plays the saved
 * caption, else asks for the microphone and records), 1 delete (after a confirmation).
 */
public final class VoiceRecordingClickListener implements View.OnClickListener {
    public final VoiceRecordingView host;
    public final int kind;

    public VoiceRecordingClickListener(VoiceRecordingView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        final VoiceRecordingView host = this.host;
        if (this.kind == 0) {
            if (host.stopRecording()) {
                return;
            }
            if (host.hasRecording()) {
                VoiceRecordingView.playRecording(host);
                return;
            }
            // A photo's dialog asks through itself; an album's view through its activity.
            PermissionListenerHost permissionHost = host.attachedHost != null ? host.attachedHost : (PermissionListenerHost) host.fragmentManager;
            permissionHost.setPermissionListener(new VoiceRecordingPermissionCallback(host));
            return;
        }
        new PopupFragment(R.drawable.main_delete, "Delete audio recording?", null, "Delete", "Cancel", new Function0() {
            @Override
            public Object invoke() {
                VoiceRecordingView.deleteRecording(host);
                return null;
            }
        }).showInManager(host.fragmentManager.getSupportFragmentManager());
    }
}
