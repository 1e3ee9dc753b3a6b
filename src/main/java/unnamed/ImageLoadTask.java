/*
 * Background job whose kind chooses between two tasks. Kind 3 fetches an image from a URL, scales
 * it to size times the FormLayout density, crops it to a circle and posts it to an ImageView
 * through a Handler. Every other kind downloads a URL into a file for a TopCardView, serialised
 * across tasks by the static TopCardView.hasFocusableFeature flag under the class lock, then hands
 * the payload string and number to a TaskRunnable on the UI thread. The constructor used fixes
 * what each field holds, so the casts in run rely on it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordanor.Core.Algo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

public final class ImageLoadTask implements Runnable
{
    /**
     * Job selector: 3 runs the circle-image load, any other value runs the file download.
     */
    public final int kind;
    public int number;
    /**
     * These four fields change role with the kind: target file, URL string, payload and
     * TopCardView for the download; URL, Handler, ImageView and FormLayout for kind 3.
     */
    public final Object source;
    public final Object secondary;
    public final Object target;
    public final Object owner;

    /**
     * The caller picks the kind. Any kind but 3 expects owner to be a TopCardView, with secondary
     * holding a URL string (the fancy animation's frames, kind 0, are FrameLoader's).
     */
    public ImageLoadTask(final ViewGroup parent, final File file, final Object fallback, final Serializable payload, final int number, final int kind) {
        this.kind = kind;
        this.source = file;
        this.secondary = fallback;
        this.target = payload;
        this.number = number;
        this.owner = parent;
    }

    /**
     * Always builds a kind-3 task; size is multiplied by the layout density in run, so 48 at
     * density 2.0 gives a 96 by 96 bitmap.
     */
    public ImageLoadTask(final FormLayout layout, final String url, final int size, final Handler handler, final ImageView imageView) {
        this.kind = 3;
        this.source = url;
        this.number = size;
        this.secondary = handler;
        this.target = imageView;
        this.owner = layout;
    }

    @Override
    public final void run() {
        // the kind selects which of the bundled background jobs this instance performs
        switch (this.kind) {
            case 3: {
                // The try-with-resources closes the network stream whether decoding succeeds or
                // throws.
                try (InputStream stream = new URL((String)this.source).openStream()) {
                    Log.d("rowan", "start load");
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    final int size = (int)(this.number * ((FormLayout)this.owner).density);
                    // The scale is square, so a non-square source is stretched to size by size
                    // before the circle crop.
                    final Bitmap circleCrop = FormLayout.circleCrop(Bitmap.createScaledBitmap(bitmap, size, size, true));
                    ((Handler)this.secondary).post(new TaskRunner2(14, (ImageView)this.target, circleCrop));
                }
                catch (Exception e) {
                    // Any exception from the connection, decoding, scaling or cropping lands here;
                    // it is logged and nothing is posted to the ImageView.
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
                return;
            }
            default: {
                final TopCardView topCardView = (TopCardView)this.owner;
                final File targetFile = (File)this.source;
                try {
                    // only one download runs at a time: the gate is checked and set under one lock
                    boolean download;
                    while (true) {
                        synchronized (ImageLoadTask.class) {
                            if (!TopCardView.hasFocusableFeature) {
                                // An existing target file means nothing needs downloading, and the
                                // flag is left unset; only a missing file makes this task claim
                                // the flag.
                                download = !targetFile.exists();
                                if (download) {
                                    TopCardView.hasFocusableFeature = true;
                                }
                                break;
                            }
                        }
                        // The sleep runs outside the lock, so the task holding the flag can finish
                        // and clear it while others wait.
                        Thread.sleep(500L);
                    }
                    if (download) {
                        final URLConnection connection = new URL((String)this.secondary).openConnection();
                        final String path = topCardView.getContext().getCacheDir().getAbsolutePath();
                        final StringBuilder sb = new StringBuilder();
                        sb.append(path);
                        sb.append("/");
                        sb.append(UUID.randomUUID().toString());
                        // The download goes into a UUID-named file in the cache directory, so a
                        // partial transfer never appears under the target file's name.
                        final File tempFile = new File(sb.toString());
                        final InputStream inputStream = connection.getInputStream();
                        OutputStream fileOutputStream = null;
                        final byte[] buffer = new byte[1024];
                        int total = 0;
                        try {
                            fileOutputStream = new FileOutputStream(tempFile);
                            while (true) {
                                final int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                                total += read;
                            }
                        }
                        catch (IOException e) {
                            // On a read or write error both streams are closed, the partial temp
                            // file is deleted and the exception is rethrown to the outer catch,
                            // which clears the flag.
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            inputStream.close();
                            tempFile.delete();
                            throw e;
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        // Only a non-empty download is renamed onto the target; after an empty
                        // response the target stays missing, so a later task will try again.
                        if (total > 0) {
                            tempFile.renameTo(targetFile);
                        }
                        // Clearing the flag lets the next waiting task pass the gate.
                        TopCardView.hasFocusableFeature = false;
                    }
                    // Reached both after a fresh download and when the file already existed, so
                    // the UI-thread step follows every pass that did not throw.
                    topCardView.activity.runOnUiThread(new TaskRunnable(this, (String)this.target, this.number, 8, false));
                }
                catch (Exception x) {
                    // Any failure, including an interrupted sleep, clears the flag and skips the
                    // UI-thread step.
                    TopCardView.hasFocusableFeature = false;
                }
                return;
            }
        }
    }
}
