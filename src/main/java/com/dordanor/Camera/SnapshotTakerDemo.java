/*
 * Simulates a camera session by playing a bundled demo video in a VideoView and, when a picture is
 * requested, copying a matching JPEG asset into the file the callbacks supply. setupVideo loads
 * the video held by a start runnable, playVideo releases it and records the start time, and
 * prepareCapture reports ready once it has played over three seconds. takePicture schedules a
 * delayed copy that reads the shared mCaptureStart timestamp, which abortCapture zeroes to cancel
 * it; mTookPhoto then blocks further captures until setupVideo runs again.
 */
package com.dordanor.Camera;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.dordanor.Core.FileUtils;
import com.dordanor.Views.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SnapshotTakerDemo extends SnapshotTaker
{
    private Handler mHandler = new Handler();
    private Activity mActivity;
    private VideoView mVideoView;

    private String mVideoPath;

    private long mVideoStartTime;
    /**
     * Rotation constant turned into degrees, e.g. ROTATION_90 gives 90; an unrecognised value
     * falls back to 0.
     */
    private final int mDisplayOrientation;

    /**
     * Time of the latest takePicture request; 0 means none is pending or it was aborted.
     */
    private long mCaptureStart;

    /**
     * Set once the demo photo is produced; it makes abortCapture and prepareCapture return false
     * until setupVideo clears it.
     */
    private boolean mTookPhoto;

    protected SnapshotTakerDemo(VideoView vv, Callbacks callbacks)
    {
        super(null, callbacks);

        mActivity = (Activity)vv.getContext();
        mVideoView = vv;

        int degrees;

        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0; break;
        }

        mDisplayOrientation = degrees;

        // Fired directly here, whereas open posts the same callback to the handler.
        mCallbacks.onCaptureStarted();
    }

    @Override
    public boolean abortCapture()
    {
        if (mTookPhoto)
        {
            return false;
        }

        // A zero timestamp makes the pending takePicture runnable return at its first check.
        mCaptureStart = 0;
        return true;
    }

    @Override
    protected void close(CameraError err)
    {
    }

    @Override
    public boolean open(final int cameraId, int intentId, final CameraPosition position)
    {
        // Posted so the callback arrives after open has returned true.
        mHandler.post(new Runnable()
        {
            @Override public void run()
            {
                mCallbacks.onCaptureStarted();
            }
        });

        return true;
    }

    public void playVideo()
    {
        // Removing the start runnable stops it from pausing the view again, so resume actually
        // plays.
        mVideoView.setStartRunnable(null);
        mVideoView.resume();

        // Read by prepareCapture for its three-second playback check.
        mVideoStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean prepareCapture()
    {
        if (mVideoPath == null)
        {
            return false;
        }

        if (!mVideoView.isPlaying())
        {
            return false;
        }

        if (mTookPhoto)
        {
            return false;
        }

        // E.g. started at 10000: at 13000 this is false, at 13001 true.
        return System.currentTimeMillis() - mVideoStartTime > 3000;
    }

    public void setupVideo(String path)
    {
        // True only if a video was set before, so the delayed resume below runs just on the first
        // setup.
        final boolean playing = mVideoPath != null;

        mTookPhoto = false;

        mVideoPath = path;

        // Holds playback until playVideo clears this runnable and resumes.
        mVideoView.setStartRunnable(new Runnable()
        {
            @Override public void run()
            {
                mVideoView.pause();
            }
        });

        mVideoView.setEndRunnable(new Runnable()
        {
            @Override public void run()
            {
                // At the end the view seeks back to position 3000 instead of stopping.
                mVideoView.seekTo(3000);
            }
        });

        String demoVideoPath = FileUtils.pathForAsset(path, mActivity);
        mVideoView.setup(Uri.parse("file://" + demoVideoPath), false);

        if (!playing)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    mVideoView.resume();
                }
            }, 100);
        }
    }

    public void stopDemoVideo()
    {
        mVideoView.teardown();
    }

    @Override
    public void takePicture()
    {
        // Kept locally so the delayed runnable can tell whether a newer request replaced it.
        final long captureStart = System.currentTimeMillis();
        mCaptureStart = captureStart;

        mHandler.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                // The runnable fires 650 ms later; e.g. requests at 1000 and 1300 leave the first
                // runnable at 1650 seeing only 350 elapsed, so it returns and the second one, at
                // 1950, proceeds.
                if (mCaptureStart == 0 || System.currentTimeMillis() - mCaptureStart < 600)
                {
                    return;
                }

                if (captureStart != mCaptureStart)
                {
                    return;
                }

                mCallbacks.onShutterClick();
                mTookPhoto = true;

                // The demo picture is the asset named like the video, with a .jpg extension
                String pictureName = mVideoPath.replace(".mp4", ".jpg");

                final File pictureFile = mCallbacks.newPictureFile();
                try
                {
                    AssetManager am = mActivity.getAssets();
                    InputStream is = am.open(pictureName);
                    try
                    {
                        // Copying into a temporary file and renaming keeps a partly written
                        // picture from appearing under the final name.
                        File tmpFile = FileUtils.tempForFile(pictureFile);
                        OutputStream fos = new FileOutputStream(tmpFile);
                        try
                        {
                            byte[] buffer = new byte[1024];

                            while (true)
                            {
                                int bytes = is.read(buffer);
                                // read returns -1 at end of stream; 0 also ends the copy.
                                if (bytes <= 0)
                                {
                                    break;
                                }
                                fos.write(buffer, 0, bytes);
                            }
                        }
                        finally
                        {
                            fos.close();
                        }

                        tmpFile.renameTo(pictureFile);
                    }
                    finally
                    {
                        is.close();
                    }
                }
                catch (Exception e)
                {
                    // On failure no snapshot callback is sent, though mTookPhoto is already true.
                    Log.e("SnapshotDemo", "Unable to take demo photo.", e);
                    return;
                }

                // The snapshot is reported about 1050 ms after takePicture was called.
                mHandler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        mCallbacks.onSnapshotTaken(pictureFile);
                    }
                }, 400);
            }
        }, 650);
    }
}
