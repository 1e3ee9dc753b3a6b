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
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Runnable carrying one of several background jobs. What each field holds depends on kind, so the
 * constructors and the casts in run must agree.
 */
public final class ImageLoadTask implements Runnable
{
    public final int kind;
    public int number;
    public final Object source;
    public final Object secondary;
    public final Object target;
    public final Object owner;

    /**
     * Kind 2: the four lists are read in step for indices 0 to count-1, so each must hold at least
     * count items.
     */
    public ImageLoadTask(final int count, final ArrayList views, final ArrayList names, final ArrayList otherViews, final ArrayList otherNames) {
        this.kind = 2;
        this.number = count;
        this.source = views;
        this.secondary = names;
        this.target = otherViews;
        this.owner = otherNames;
    }

    /**
     * The caller picks the kind. Kind 0 expects owner to be a FancyAnimationView; any kind outside
     * 0 to 3 expects a TopCardView, with secondary holding a URL string.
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
     * Kind 1: number is filled in by run once blank paths are dropped.
     */
    public ImageLoadTask(final CloudUploader uploader, final List paths, final Handler handler, final LoadListener2 listener) {
        this.kind = 1;
        this.source = paths;
        this.secondary = handler;
        this.target = listener;
        this.owner = uploader;
    }

    /**
     * Kind 3: size is in density-independent units and is scaled by the layout density.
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
        int i = 0;
        // the kind selects which of the bundled background jobs this instance performs
        switch (this.kind) {
            case 0: {
                final int number = this.number;
                final File file = (File)this.source;
                final FancyAnimationView animationView = (FancyAnimationView)this.owner;
                final Handler handler = animationView.handler;
                try {
                    Bitmap loadBitmap;
                    // Falls back to the secondary file when the primary one is absent.
                    if (file.exists()) {
                        loadBitmap = Algo.loadBitmap(file);
                    }
                    else {
                        loadBitmap = Algo.loadBitmap((File)this.secondary);
                    }
                    Log.i("rowan", String.format("waiting for enhanced anim: %d", (int)(System.currentTimeMillis() - animationView.enhancedWaitStart)));
                    animationView.enhancedWaitStart = 0L;
                    if (loadBitmap == null) {
                        // A failed decode posts follow-up work after 50 ms instead of drawing.
                        handler.postDelayed(new TaskRunnable(this, (QuadRecord)this.target, number, 3, false), 50L);
                    }
                    else {
                        // Blocks the running thread in 50 ms steps until the requested wait time
                        // has passed.
                        while (animationView.enhancedWaitUntil > System.currentTimeMillis()) {
                            Thread.sleep(50L);
                        }
                        // Bitmap corners clockwise from top-left. setPolyToPoly maps these four
                        // points onto the quad inside a 20 dp inset, e.g. 60 px at density 3.
                        final float[] corners = { 0.0f, 0.0f, loadBitmap.getWidth(), 0.0f, loadBitmap.getWidth(), loadBitmap.getHeight(), 0.0f, loadBitmap.getHeight() };
                        final float[] rotatedQuad = FancyAnimationView.computeRotatedQuad(animationView.getInsetRect((int)(animationView.density * 20.0f)), loadBitmap.getWidth(), loadBitmap.getHeight(), animationView.orientation);
                        animationView.cropMatrix = new Matrix();
                        animationView.cropMatrix.setPolyToPoly(corners, 0, rotatedQuad, 0, 4);
                        animationView.cropEndTime = 0L;
                        animationView.animEndTime = (animationView.animStartTime = System.currentTimeMillis()) + 1000L;
                        // The shader is switched to the new bitmap before the old one is recycled,
                        // so the paint never draws from a recycled bitmap.
                        final Bitmap croppedBitmap = animationView.croppedBitmap;
                        animationView.croppedBitmap = loadBitmap;
                        final Shader.TileMode clamp = Shader.TileMode.CLAMP;
                        animationView.paint.setShader(new BitmapShader(animationView.croppedBitmap, clamp, clamp));
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                        }
                        animationView.postInvalidateOnAnimation();
                        // In demo mode a hidden view gets no follow-up frame.
                        if (animationView.isDemoMode && !animationView.isShown()) {
                            return;
                        }
                        handler.postDelayed(new ShowFrameRunnable(number, 2, this), 2000L);
                    }
                }
                catch (Exception ex) {
                    // a failed load leaves the animation as it is
                }
                return;
            }
            case 1: {
                final ArrayList list = new ArrayList();
                final ArrayList pending = new ArrayList();
                // Blank paths are dropped. With none left, number is 0 and the listener gets an
                // empty list at once.
                for (final String path : (List<String>)this.source) {
                    if (!JsonBuilder.isBlank(path)) {
                        pending.add(path);
                    }
                }
                // Whatever happens below, the finally block posts the list, possibly partial, to
                // the listener.
                try {
                    // The count is set before any download starts, so no callback can decrement it
                    // first.
                    synchronized (this) {
                        this.number = pending.size();
                    }
                    final int size = pending.size();
                    while (i < size) {
                        final String path = (String)pending.get(i);
                        i++;
                        ((CloudUploader)this.owner).download(path, new FieldBinding(9, this, list));
                    }
                    // the callbacks count the outstanding downloads down to zero
                    while (this.number > 0) {
                        Thread.sleep(100L);
                    }
                }
                catch (Exception ex) {}
                finally {
                    ((Handler)this.secondary).post(new TaskRunnable4((LoadListener2)this.target, list));
                }
                return;
            }
            case 2: {
                // Pair i gives source[i] the name secondary[i] and target[i] the name owner[i].
                for (; i < this.number; i++) {
                    final View view = (View)((ArrayList)this.source).get(i);
                    final String transitionName = (String)((ArrayList)this.secondary).get(i);
                    view.setTransitionName(transitionName);
                    ((View)((ArrayList)this.target).get(i)).setTransitionName((String)((ArrayList)this.owner).get(i));
                }
                return;
            }
            case 3: {
                try {
                    Log.d("rowan", "start load");
                    // Any failure while fetching, decoding, scaling or cropping is logged, and
                    // nothing is posted to the image view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL((String)this.source).openStream());
                    // For example, size 40 at density 2.5 gives 100 px; the cast drops fractions.
                    final int size = (int)(this.number * ((FormLayout)this.owner).density);
                    final Bitmap circleCrop = FormLayout.circleCrop(Bitmap.createScaledBitmap(bitmap, size, size, true));
                    ((Handler)this.secondary).post(new TaskRunner2(14, (ImageView)this.target, circleCrop));
                }
                catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
                return;
            }
            default: {
                final TopCardView topCardView = (TopCardView)this.owner;
                final File file2 = (File)this.source;
                try {
                    // only one download runs at a time
                    while (TopCardView.hasFocusableFeature) {
                        Thread.sleep(500L);
                    }
                    // An existing file skips the download; the UI callback runs either way.
                    if (!file2.exists()) {
                        TopCardView.hasFocusableFeature = true;
                        final URLConnection openConnection = new URL((String)this.secondary).openConnection();
                        final String path = topCardView.getContext().getCacheDir().getAbsolutePath();
                        final StringBuilder sb = new StringBuilder();
                        sb.append(path);
                        sb.append("/");
                        sb.append(UUID.randomUUID().toString());
                        // Downloads go to a random name in the cache directory and are renamed
                        // onto the target only when complete, so the target never holds partial
                        // data.
                        final File file3 = new File(sb.toString());
                        final InputStream inputStream = openConnection.getInputStream();
                        final OutputStream fileOutputStream = new FileOutputStream(file3);
                        final byte[] buffer = new byte[1024];
                        int total = 0;
                        while (true) {
                            final int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            total += read;
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        // An empty response leaves the target missing and the temporary file in
                        // place.
                        if (total > 0) {
                            file3.renameTo(file2);
                        }
                        TopCardView.hasFocusableFeature = false;
                    }
                    topCardView.activity.runOnUiThread(new TaskRunnable(this, (String)this.target, this.number, 8, false));
                }
                catch (Exception x) {
                    // Clears the gate so later tasks do not wait forever; no UI callback is posted
                    // on failure.
                    TopCardView.hasFocusableFeature = false;
                }
                return;
            }
        }
    }
}
