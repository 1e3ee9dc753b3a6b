/*
 * Callback whose kind picks what invoke does with the two captured objects: kind 1 creates a
 * ChildSnapshot with a fresh id, kind 2 removes a callback from a ListenerRegistry, kind 0 cancels
 * an HttpCall, and any other kind cancels two AnimatorSets. As an HTTP callback it forwards the
 * response, or the failure unless the call was canceled, to the Callback2 held in second.
 */
package unnamed;


import kotlin.Unit;
import android.animation.AnimatorSet;

import java.io.IOException;
import java.util.ArrayList;

public final class CallbackAdapter implements wh0, el2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.first;
        switch (kind) {
            case 1: {
                InvalidSet invalidSet = (InvalidSet) obj;
                long id;
                // The shared counter is read and incremented under its lock so concurrent
                // snapshots get distinct ids.
                synchronized (SnapshotCounter.lock) {
                    id = SnapshotCounter.nextId++;
                }
                return new ChildSnapshot(id, invalidSet, (el2) this.first, (el2) this.second);
            }
            case 2: {
                ListenerRegistry registry = (ListenerRegistry) obj2;
                Callback2 callback = (Callback2) this.second;
                synchronized (registry.lock) {
                    ((ArrayList) registry.listeners).remove(callback);
                }
                return unit;
            }
            case 0:
                try {
                    ((HttpCall) obj2).cancel();
                } catch (Throwable ignored) {
                }
                return unit;
            default:
                ((AnimatorSet) obj2).cancel();
                ((AnimatorSet) this.second).cancel();
                return unit;
        }
    }

    @Override
    public void onFailure(RequestCall call, IOException iOException) {
        // A failure on a canceled call is dropped, so second is not resumed after cancellation.
        if (!((HttpCall) call).canceled) {
            ((Callback2) this.second).resumeWith(new FailureResult(iOException));
        }
    }

    @Override
    public void onResponse(RequestCall call, HttpResponse response) {
        ((Callback2) this.second).resumeWith(response);
    }
}
