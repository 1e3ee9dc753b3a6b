package unnamed;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.common.LocalTestingException;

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

    public TaskRunnable(i67 service, int value, String name) {
        this.kind = 10;
        this.target = service;
        this.value = value;
        this.extra = name;
    }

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
            case 0:
                ((TextView) target).setTypeface((Typeface) extra, v);
                return;
            case 1:
                ((BottomSheetBehavior<?>) extra).M((View) target, v, false);
                return;
            case 2:
                ((FancyAnimationView) extra).loadImage((QuadRecord) target, v);
                return;
            case 3:
                ((FancyAnimationView) ((ImageLoadTask) extra).holder).loadImage((QuadRecord) target, v);
                return;
            case 4:
                final QuadRecord q1 = (QuadRecord) target;
                final FancyAnimationView holder2 = ((BitmapCropTask) extra).host;
                holder2.postInvalidateOnAnimation();
                if (!holder2.isDemoMode && holder2.quadPostProcessor != null) {
                    holder2.postDelayed(new DelayedTask(4, this, q1, false), 600);
                    return;
                }
                holder2.loadImage(q1, v);
                return;
            case 5: {
                mj3 call = (mj3) extra;
                Future future = (bk3) target;
                boolean cancelOnFailure = call.c;
                AtomicInteger remaining = call.d;
                ArrayList values = call.b;
                if (!call.isDone() && values != null) {
                    try {
                        sg7.f("Tried to set value from future which is not done", future.isDone());
                        values.set(v, me7.b(future));
                    } catch (CancellationException e) {
                        if (cancelOnFailure) {
                            call.cancel(false);
                        }
                    } catch (ExecutionException e) {
                        if (cancelOnFailure) {
                            call.f.b(e.getCause());
                        }
                    } catch (RuntimeException e) {
                        if (cancelOnFailure) {
                            call.f.b(e);
                        }
                    } catch (Error e) {
                        call.f.b(e);
                    } finally {
                        int left = remaining.decrementAndGet();
                        sg7.f("Less than 0 remaining futures", left >= 0);
                        if (left == 0) {
                            ArrayList results = call.b;
                            if (results != null) {
                                call.f.a(new ArrayList<>(results));
                            } else {
                                sg7.f(null, call.isDone());
                            }
                        }
                    }
                } else {
                    sg7.f("Future was done before all dependencies completed", cancelOnFailure);
                }
                return;
            }
            case 6:
                ((IntentReceiver) target).onIntent(v, (Intent) extra);
                return;
            case 7:
                ((SystemForegroundService) extra).e.notify(v, (Notification) target);
                return;
            case 8:
                ((TopCardView) ((ImageLoadTask) extra).holder).showMedia(v, (String) target);
                return;
            case 9:
                ((VideoErrorListener) extra).listener.onError(v, (String) target);
                return;
            case 10: {
                i67 service = (i67) target;
                String name = (String) extra;
                try {
                    service.j(name, v, 4);
                } catch (LocalTestingException e) {
                    i67.h.f("notifyModuleCompleted failed", new Object[]{e});
                }
                return;
            }
            default:
                DynamiteClearcutLogger.zza((DynamiteClearcutLogger) extra).zza(v, (g18) target);
                return;
        }
    }
}
