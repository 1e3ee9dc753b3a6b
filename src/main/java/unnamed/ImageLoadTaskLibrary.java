package unnamed;

// Kinds of ImageLoadTask that nothing in the built program constructs (1: downloads for CloudUploader,
// 2: shared-element transition names, a fragment-library internal R8 merged in). Kind 0, the camera's
// crop animation frame, is unnamed.FrameLoader. ImageLoadTask keeps kinds 3 (FormLayout icons) and 4 on (top card media);
// these use classes that exist nowhere in the tree, so this file is left out of the build.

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

public final class ImageLoadTaskLibrary implements Runnable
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
    public ImageLoadTaskLibrary(final int count, final ArrayList views, final ArrayList names, final ArrayList otherViews, final ArrayList otherNames) {
        this.kind = 2;
        this.number = count;
        this.source = views;
        this.secondary = names;
        this.target = otherViews;
        this.owner = otherNames;
    }

    /**
     * Kind 1: number is filled in by run once blank paths are dropped.
     */
    public ImageLoadTaskLibrary(final CloudUploader uploader, final List paths, final Handler handler, final LoadListener2 listener) {
        this.kind = 1;
        this.source = paths;
        this.secondary = handler;
        this.target = listener;
        this.owner = uploader;
    }


    @Override
    public final void run() {
        int i = 0;
        // the kind selects which of the bundled background jobs this instance performs
        switch (this.kind) {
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
        }
    }
}
