/*
 * Runs one of two camera-fragment tasks. Action 0 ends capture and hides the hint. Any other code
 * loads "shutter.wav" from the assets into a new MediaPlayer that does not loop, stores it on the
 * fragment and prepares it.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public final class ShutterSoundRunnable implements Runnable {
    public final int action;
    public final CameraFragment fragment;

    public ShutterSoundRunnable(CameraFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.fragment.isCapturing = false;
                this.fragment.showHint(false);
                return;
            default:
                try {
                    Context context = BaseApplication.instance;
                    context.getClass();
                    // openFd points into the packaged file, so the start offset and length pick
                    // out the asset's bytes. try-with-resources closes the descriptor after
                    // prepare().
                    try (AssetFileDescriptor openFd = context.getAssets().openFd("shutter.wav")) {
                        this.fragment.shutterSound = new MediaPlayer();
                        this.fragment.shutterSound.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                        this.fragment.shutterSound.setLooping(false);
                        this.fragment.shutterSound.prepare();
                    }
                    return;
                } catch (IOException e) {
                    // On an IOException, any partly built player is released and the field set to
                    // null, so no half-prepared player remains. The error is logged, not rethrown.
                    if (this.fragment.shutterSound != null) {
                        this.fragment.shutterSound.release();
                        this.fragment.shutterSound = null;
                    }
                    Log.w("CameraXFragment", "Unable to load shutter sounds " + e.getMessage(), e);
                    return;
                }
        }
    }
}
