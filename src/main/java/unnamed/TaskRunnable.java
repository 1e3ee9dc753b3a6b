/*
 * Packs a small piece of UI work into a Runnable whose run method switches on kind and reads the
 * target, extra and value fields according to it. Kinds 2, 3 and 4 load a QuadRecord into a
 * FancyAnimationView reached directly, through an ImageLoadTask owner, or through a
 * BitmapCropTask; kind 8 asks a TopCardView to show media by index and string; any other kind does
 * nothing. The three constructors differ only in argument order, the last also taking a boolean it
 * does not store, so callers must match the order they use.
 */
package unnamed;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;


import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

// Runs one of several small tasks, selected by kind.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    public TaskRunnable(Object extra, int value, Object target, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.value = value;
        this.target = target;
    }

    public TaskRunnable(Object target, Object extra, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }

    public TaskRunnable(Object extra, Object target, int value, int kind, boolean ignored) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        int v = this.value;
        Object extra = this.extra;
        switch (kind) {
            case 2:
                ((FancyAnimationView) extra).loadImage((QuadRecord) target, v);
                return;
            case 3:
                ((FancyAnimationView) ((ImageLoadTask) extra).owner).loadImage((QuadRecord) target, v);
                return;
            case 4:
                final QuadRecord q1 = (QuadRecord) target;
                final FancyAnimationView holder2 = ((BitmapCropTask) extra).view;
                // The view is invalidated first in every case of this branch, before deciding how
                // the quad is handled.
                holder2.postInvalidateOnAnimation();
                // Outside demo mode with a post-processor set, the quad goes to processQuad 600 ms
                // later with the same record as both arguments instead of being loaded now;
                // otherwise it is loaded at once with value.
                if (!holder2.isDemoMode && holder2.quadPostProcessor != null) {
                    holder2.postDelayed(() -> holder2.quadPostProcessor.processQuad(q1, q1, false), 600);
                    return;
                }
                holder2.loadImage(q1, v);
                return;
            case 8:
                ((TopCardView) ((ImageLoadTask) extra).owner).showMedia(v, (String) target);
                return;
            default:
                return;
        }
    }
}
