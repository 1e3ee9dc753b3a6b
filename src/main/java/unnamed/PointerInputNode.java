/*
 * Feeds pointer events, pass by pass, to suspended handler coroutines and manages the coroutine
 * job those handlers run in. onPointerEvent launches that job lazily. dispatchEvent then snapshots
 * the registered handlers under the shared lock and resumes each one waiting for the current pass,
 * visiting them in reverse order for Main. Handlers register through awaitPointerEvent. While any
 * pointer is still down the last event is kept, so resetPendingChanges can replay it as a release.
 * Detaching, removal and configuration changes cancel the job, and the next event starts a fresh
 * one.
 */
package unnamed;


import kotlin.Unit;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputResetException;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class PointerInputNode
        extends AbstractModifierNode
        implements PointerInputHandlerNode, DensityScope, ConfigurationAwareNode {
    public SuspendBlock pointerBlock;
    /**
     * The running handler job, or null before the first event and after cancelPointerInput;
     * onPointerEvent relaunches it whenever it is null.
     */
    public LaunchedJob pointerJob;
    /**
     * The most recent event that still had an unreleased pointer, or null; resetPendingChanges
     * reads it.
     */
    public PointerEventData lastChanges;
    public Object key1;
    public Object key2;
    public PointerInputEventHandler pointerEventHandler;
    /**
     * Starts as PointerEvents.EMPTY and is replaced only on the Initial pass and by the synthetic
     * release replay.
     */
    public PointerEventData currentEvent;
    /**
     * Handlers registered by awaitPointerEvent; this list is only touched while holding
     * handlerLock.
     */
    public final HandlerVector awaitingHandlers;
    /**
     * The same object as awaitingHandlers, so synchronizing on it guards that list.
     */
    public final HandlerVector handlerLock;
    /**
     * A per-dispatch copy of awaitingHandlers that is iterated without the lock and emptied after
     * every dispatch.
     */
    public final HandlerVector pendingHandlers;
    /**
     * Timestamp of the latest pass delivered to onPointerEvent.
     */
    public long lastTimestamp;

    /**
     * Both handler vectors start with room for 16 entries.
     */
    public PointerInputNode(Object object,
            Object object2,
            PointerInputEventHandler pointerInputEventHandler) {
        this.key1 = object;
        this.key2 = object2;
        this.pointerEventHandler = pointerInputEventHandler;
        this.currentEvent = PointerEvents.EMPTY;
        this.awaitingHandlers = new HandlerVector(new PointerHandlerCoroutine[16]);
        this.handlerLock = this.awaitingHandlers;
        this.pendingHandlers = new HandlerVector(new PointerHandlerCoroutine[16]);
        this.lastTimestamp = 0L;
    }

    /**
     * Acts only when lastChanges exists and holds at least one pressed change; the first pressed
     * change found triggers a single replay, after which the method returns.
     */
    @Override
    public final void resetPendingChanges() {
        PointerEventData lastChanges = this.lastChanges;
        if (lastChanges != null) {
            List changes = lastChanges.changes;
            int size = changes.size();
            for (int i = 0; i < size; i++) {
                if (((PointerChange) changes.get(i)).pressed) {
                    // replay the last changes with every pointer released
                    ArrayList released = new ArrayList<>(changes.size());
                    int count = changes.size();
                    for (int j = 0; j < count; j++) {
                        PointerChange change = (PointerChange) changes.get(j);
                        long id = change.id;
                        long position = change.position;
                        long uptime = change.uptimeMillis;
                        float pressure = change.pressure;
                        boolean pressed = change.pressed;
                        int type = change.type;
                        // Each copy keeps the pointer's id, pressure and type and passes uptime
                        // and position twice, with false as the fourth argument and the old
                        // pressed flag in both later flag slots.
                        released.add(new PointerChange(id,
                                uptime,
                                position,
                                false,
                                pressure,
                                uptime,
                                position,
                                pressed,
                                pressed,
                                type,
                                0L));
                    }

                    // currentEvent is switched to the replay first, so it matches what the three
                    // passes deliver.
                    PointerEventData event = new PointerEventData(released, null);
                    this.currentEvent = event;
                    this.dispatchEvent(event, DispatchPass.Initial);
                    this.dispatchEvent(event, DispatchPass.Main);
                    this.dispatchEvent(event, DispatchPass.Final);
                    // Clearing lastChanges makes a repeated call a no-op until a new event with a
                    // pressed pointer arrives.
                    this.lastChanges = null;
                    return;
                }
            }
        }
    }

    @Override
    public final void onDetach() {
        this.cancelPointerInput();
    }

    /**
     * Creates a handler around a cancellable continuation and starts block with that handler as
     * both receiver and completion. The add and the start both happen under handlerLock, so a
     * concurrent dispatch snapshot sees either neither of them or the started handler.
     */
    public final Object awaitPointerEvent(SuspendBlock block, SuspendContinuation continuation) {
        CancellableResumable resumable = new CancellableResumable(1, CoroutineIntrinsics.intercepted(continuation));
        resumable.initCancellability();
        PointerHandlerCoroutine handler = new PointerHandlerCoroutine(this, resumable);
        synchronized (this.handlerLock) {
            this.awaitingHandlers.add(handler);
            new SafeResumable(
                    CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(block, handler, handler)),
                    SuspendMarker.COROUTINE_SUSPENDED).resumeWith(Unit.INSTANCE);
        }

        // Cancelling the waiting continuation is routed to a callback built from the handler.
        resumable.invokeOnCancellation(new SwitchCallback(23, handler));
        return resumable.getResult();
    }

    /**
     * Only the copy into pendingHandlers happens under the lock; continuations are resumed outside
     * it, so the lock is not held while handler code runs.
     */
    public final void dispatchEvent(PointerEventData event, DispatchPass pass) {
        synchronized (this.handlerLock) {
            HandlerVector pendingHandlers = this.pendingHandlers;
            HandlerVector awaitingHandlers = this.awaitingHandlers;
            pendingHandlers.addAll(pendingHandlers.size, awaitingHandlers);
        }

        try {
            switch (pass) {
                case Initial:
                case Final: {
                    HandlerVector pendingHandlers = this.pendingHandlers;
                    Object[] content = pendingHandlers.content;
                    int size = pendingHandlers.size;
                    for (int i = 0; i < size; i++) {
                        PointerHandlerCoroutine handler = (PointerHandlerCoroutine) content[i];
                        // A handler is resumed only if it waits for this pass and still holds a
                        // continuation. The continuation is cleared before resuming, so each one
                        // resumes at most once.
                        if (pass == handler.awaitedPass) {
                            CancellableResumable continuation = handler.pendingContinuation;
                            if (continuation != null) {
                                handler.pendingContinuation = null;
                                continuation.resumeWith(event);
                            }
                        }
                    }
                    break;
                }
                case Main: {
                    // the main pass reaches handlers in reverse order
                    HandlerVector pendingHandlers = this.pendingHandlers;
                    int i = pendingHandlers.size - 1;
                    Object[] content = pendingHandlers.content;
                    // Checks that the last index fits the backing array before walking backwards;
                    // with size 0, i is -1 and the loop body never runs.
                    if (i < content.length) {
                        for (; i >= 0; i--) {
                            PointerHandlerCoroutine handler = (PointerHandlerCoroutine) content[i];
                            if (pass == handler.awaitedPass) {
                                CancellableResumable continuation = handler.pendingContinuation;
                                if (continuation != null) {
                                    handler.pendingContinuation = null;
                                    continuation.resumeWith(event);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } finally {
            // Cleared in finally, so a resume that throws cannot leave stale handlers behind for
            // the next dispatch.
            this.pendingHandlers.clear();
        }
    }

    /**
     * Cancels the job with a PointerInputResetException and forgets it, so the next onPointerEvent
     * launches a new one; nothing happens when no job exists.
     */
    public final void cancelPointerInput() {
        ChildJobSupport job = this.pointerJob;
        if (job != null) {
            job.cancelWithCause(new PointerInputResetException("Pointer input was reset"));
            this.pointerJob = null;
        }
    }

    /**
     * Density and font scale come from the density of the layout node this node belongs to.
     */
    @Override
    public final float getDensity() {
        return NodeUtils.requireLayoutNode(this).density.getDensity();
    }

    @Override
    public final float getFontScale() {
        return NodeUtils.requireLayoutNode(this).density.getFontScale();
    }

    @Override
    public final void onViewConfigurationChanged() {
        this.cancelPointerInput();
    }

    @Override
    public final void onRemoved() {
        this.cancelPointerInput();
    }

    /**
     * Every pass records its timestamp, but currentEvent changes only on Initial, so the Main and
     * Final passes of the same event see the same value.
     */
    @Override
    public final void onPointerEvent(PointerEventData event, DispatchPass pass, long timestamp) {
        this.lastTimestamp = timestamp;
        if (pass == DispatchPass.Initial) {
            this.currentEvent = event;
        }

        // Launched before dispatchEvent, so after a cancel or on the very first event the job
        // exists before that event's pass is delivered.
        if (this.pointerJob == null) {
            this.pointerJob = Launcher.launch(getCoroutineScope(), null, StartMode.UNDISPATCHED,
                    new SwitchSuspendLambda(this, null, 9), 1);
        }

        this.dispatchEvent(event, pass);

        // keep the event only while some pointer has not been released
        List changes = event.changes;
        int size = changes.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                event = null;
                break;
            }
            // For example, changes [released, down] stop at i = 1 and the event is kept; if all
            // changes are released, i reaches size and null is stored.
            if (!PointerChanges.isReleased((PointerChange) changes.get(i))) {
                break;
            }
            i++;
        }

        this.lastChanges = event;
    }
}
