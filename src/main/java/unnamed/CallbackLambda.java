/*
 * Packs several unrelated one-argument callbacks into one AnimationSpec class. caseIndex picks the
 * branch, and owner and payload are the two values captured when the callback was built, cast to
 * whatever that branch expects. invoke receives the runtime argument and, depending on the branch,
 * returns Unit.INSTANCE, null, a new ResultCallback or the OverlayPresenter result.
 */
package unnamed;

import io.intercom.android.sdk.models.OverlayState;
import io.intercom.android.sdk.overlay.OverlayPresenter;
import io.intercom.android.sdk.store.Store;

import java.util.concurrent.CancellationException;

public final class CallbackLambda implements AnimationSpec {
    /**
     * Chooses the branch of invoke; any value above 5 reaches the scope shutdown branch.
     */
    public final int caseIndex;
    public final Object owner;
    public final Object payload;

    public CallbackLambda(int caseIndex, Object owner, Object payload) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object o1) {
        Object handler = null;
        switch (this.caseIndex) {
            case 0: {
                ConsentHolder holder = (ConsentHolder) this.owner;
                Payload entry = (Payload) this.payload;
                ScopeData result = (ScopeData) o1;
                DialogRef dialog = holder.dialog;
                // When a dialog is present, the entry content is shown in it; otherwise the entry
                // target is registered with the dispatcher. Both paths return a ResultCallback
                // over the same holder and entry.
                if (dialog != null) {
                    DialogRef.show(dialog, entry.content);
                } else {
                    Dispatcher dispatcher = holder.dispatcher;
                    if (dispatcher == null) {
                        ThrowHelpers.fail("Unreachable");
                        return handler;
                    }
                    dispatcher.register(entry.target);
                }
                return new ResultCallback(2, holder, entry);
            }
            case 1: {
                HandlerScheduler scheduler = (HandlerScheduler) this.owner;
                DispatchTask localRunnable2 = (DispatchTask) this.payload;
                Throwable cause = (Throwable) o1;
                // Cancels the pending task on the scheduler's handler; the throwable argument
                // plays no part in this.
                scheduler.handler.removeCallbacks(localRunnable2);
                return Unit.INSTANCE;
            }
            case 2: {
                PrefsOwner key = (PrefsOwner) this.owner;
                String timeout = (String) this.payload;
                MutablePreferences fieldRule = (MutablePreferences) o1;
                // The preference is set to the captured string before persist is called with the
                // same preferences and value.
                fieldRule.set(PrefsOwner.KEY, timeout);
                key.persist(fieldRule, timeout);
                return null;
            }
            case 3: {
                SchemaRegistry2 keyType = (SchemaRegistry2) this.owner;
                SchemaRegistry2 valueType = (SchemaRegistry2) this.payload;
                MapEntryBuilder builder = (MapEntryBuilder) o1;
                builder.getClass();
                // Describes a map entry with fields named key and value, added in that order, each
                // using the descriptor of its captured schema.
                MapEntryBuilder.addField(builder, "key", keyType.getDescriptor());
                MapEntryBuilder.addField(builder, "value", valueType.getDescriptor());
                return Unit.INSTANCE;
            }
            case 4: {
                return OverlayPresenter.c((OverlayPresenter) this.owner, (Store) this.payload, (OverlayState) o1);
            }
            case 5: {
                Subscriber value = (Subscriber) this.owner;
                Callback callback = (Callback) this.payload;
                value.publish(o1);
                // The value is always published first; the callback is optional and receives the
                // value only when it is present.
                if (callback != null) {
                    callback.onResult(o1);
                }
                return Unit.INSTANCE;
            }
            default: {
                ScopeController controller = (ScopeController) this.owner;
                Throwable throwable = (Throwable) this.payload;
                Throwable cause = (Throwable) o1;
                Throwable failure = null;
                // Records the close cause (with a non-cancellation cause suppressed into it) and shuts down.
                synchronized (controller.lock) {
                    // With no captured throwable, the stored failure is reset to null even when a
                    // cause arrives. A cause that is null is never suppressed.
                    if (throwable != null) {
                        if (cause != null && !(cause instanceof CancellationException)) {
                            ThrowableUtils.addSuppressed(throwable, cause);
                        }
                        failure = throwable;
                    }
                    controller.failure = failure;
                    controller.state.set(ScopeState.ShutDown);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
