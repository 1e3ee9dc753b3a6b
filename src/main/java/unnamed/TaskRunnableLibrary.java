/*
 * Runs one of several small deferred callbacks: run switches on kind and casts the stored target
 * and extra objects to the types that branch expects, together with an int argument. Callers
 * choose the branch by setting kind, and target, extra and the int must match that branch's casts,
 * or run throws ClassCastException. The constructor shown sets up only kind 10.
 */
package unnamed;

// Library code that R8 had merged into the app's TaskRunnable (text and bottom sheet internals, play-core
// local testing, WorkManager foreground service, clearcut logging, video errors): TaskRunnable keeps the
// app's kinds (2, 3, 4, 8); these use classes that exist nowhere in the tree, so this file is left out of the build.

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

final class TaskRunnableLibrary {
    /**
     * Sets kind 10, so run passes name and the int to service.j.
     */
    public TaskRunnable(i67 service, int value, String name) {
        this.kind = 10;
        this.target = service;
        this.value = value;
        this.extra = name;
    }

    public final void run() {
        switch (this.kind) {
            case 9:
                ((VideoErrorListener) extra).listener.onError(v, (String) target);
                return;
            case 0:
                ((TextView) target).setTypeface((Typeface) extra, v);
                return;
            case 1:
                ((BottomSheetBehavior<?>) extra).M((View) target, v, false);
                return;
            case 5: {
                mj3 call = (mj3) extra;
                Future future = (bk3) target;
                boolean cancelOnFailure = call.c;
                AtomicInteger remaining = call.d;
                ArrayList values = call.b;
                // Stores a result only while call is still pending and still has its values list.
                if (!call.isDone() && values != null) {
                    try {
                        sg7.f("Tried to set value from future which is not done", future.isDone());
                        // The dependency's outcome goes into slot v of the values list, so results
                        // keep the order of their dependencies.
                        values.set(v, me7.b(future));
                    } catch (CancellationException e) {
                        // Cancellation and checked or runtime failures stop the whole call only
                        // when flag c is set.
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
                        // Errors are passed on whatever flag c holds.
                        call.f.b(e);
                    } finally {
                        // The counter drops once per dependency, even when storing failed. The
                        // call finishes only when the last dependency arrives. For example, with
                        // three dependencies it reaches 0 on the third.
                        int left = remaining.decrementAndGet();
                        sg7.f("Less than 0 remaining futures", left >= 0);
                        if (left == 0) {
                            ArrayList results = call.b;
                            if (results != null) {
                                // A copy of the list is handed on, so later changes to call.b
                                // cannot change what f.a receives.
                                call.f.a(new ArrayList<>(results));
                            } else {
                                sg7.f(null, call.isDone());
                            }
                        }
                    }
                } else {
                    // A call that is already done or has no list stores nothing and leaves the
                    // counter untouched.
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
                // Any kind without its own case lands here, so an unexpected kind casts extra to
                // DynamiteClearcutLogger.
                DynamiteClearcutLogger.zza((DynamiteClearcutLogger) extra).zza(v, (g18) target);
                return;
        }
    }
}
