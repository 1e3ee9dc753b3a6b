/*
 * Wraps a composable block stored as an untyped object and lets it be called with zero to three
 * leading arguments, plus a Composer and an int of change flags. Every call opens a restart group
 * under key, records the current recompose scope and widens the flags by whether this wrapper
 * changed. It then checks the block's arity, calls it and, if closing the group yields a scope,
 * gives that scope a listener that repeats the same call. When tracked is set, recordRead
 * remembers the scopes that read this wrapper, so updateBlock can invalidate them when the block
 * is replaced.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * The generic invoke overrides at the bottom unbox their Composer and Number arguments and forward
 * to the typed invoke methods; a wrong type throws ClassCastException and a null flag number
 * throws NullPointerException.
 */
public final class ComposableLambdaImpl implements Function2, SlotContent, Function4, wl2, SixArgFunction, ExtendedTracker, zl2, TaskScheduler, dl2, fl2, hl2, il2, jl2, kl2, ll2, ml2, nl2, pl2, ql2 {
    public final int key;
    public final boolean tracked;
    /**
     * Replaced only through updateBlock; it must implement the function interface whose arity each
     * invoke checks.
     */
    public Object block;
    /**
     * First remembered reading scope; further distinct scopes go into trackedScopes, which is
     * created the first time it is needed.
     */
    public ViewState scope;
    public ArrayList trackedScopes;

    public ComposableLambdaImpl(int i, Object obj, boolean z) {
        this.key = i;
        this.tracked = z;
        this.block = obj;
    }

    /**
     * Does nothing unless tracked is set and the composer currently has a recompose scope.
     */
    public final void recordRead(Composer composer) {
        ViewState current;
        if (!this.tracked || (current = ((ComposerImpl) composer).getCurrentRecomposeScope()) == null) {
            return;
        }
        // Bit 1 in the scope's flags is set on every recorded read.
        current.flags |= 1;
        ViewState viewState = this.scope;
        // The single scope slot is reused when it is empty, disabled, this very scope, or a scope
        // with an equal callback; only otherwise is the list used.
        if (viewState == null || !viewState.isEnabled() || viewState == current || Intrinsics.areEqual(viewState.callback, current.callback)) {
            this.scope = current;
            return;
        }
        ArrayList arrayList = this.trackedScopes;
        if (arrayList != null) {
            int size = arrayList.size();
            // The first list entry that is null, disabled, identical or has an equal callback is
            // overwritten with current, so one scope is not listed twice; if none qualifies,
            // current is appended. Example: list [A], with A enabled and holding another callback,
            // becomes [A, current].
            for (int i = 0; i < size; i++) {
                ViewState viewState2 = (ViewState) arrayList.get(i);
                if (viewState2 != null && viewState2.isEnabled() && viewState2 != current && !Intrinsics.areEqual(viewState2.callback, current.callback)) {
                    continue;
                } else {
                    arrayList.set(i, current);
                    return;
                }
            }
            arrayList.add(current);
            return;
        }
        // No list yet, so start one holding just current.
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(current);
        this.trackedScopes = arrayList2;
    }

    public final Object invoke(Composer composer, int intValue) {
        ((ComposerImpl) composer).startRestartGroup(this.key);
        recordRead(composer);
        // The caller's flags are ORed with bitsForSlot(2, slot) when the composer reports this
        // wrapper changed, and with bitsForSlot(1, slot) otherwise; the slot is 0 here and 1, 2
        // and 4 in the wider overloads.
        int b = intValue | (((ComposerImpl) composer).changed(this) ? ChangeFlags.bitsForSlot(2, 0) : ChangeFlags.bitsForSlot(1, 0));
        Object obj3 = this.block;
        // getClass acts as a null check: a null block throws NullPointerException before the arity
        // check and the cast.
        obj3.getClass();
        CollectionUtils.checkArity(2, obj3);
        Object invoke = ((Function2) obj3).invoke(composer, Integer.valueOf(b));
        // A non-null scope returned when the group closes gets a listener; here it is a reference
        // to this two-argument invoke, which repeats the call.
        ViewState viewState = ((ComposerImpl) composer).endRestartGroup();
        if (viewState != null) {
            viewState.listener = new FunctionReference(2, 8, ComposableLambdaImpl.class, this, "invoke", "invoke(Landroidx/compose/runtime/Composer;I)Ljava/lang/Object;");
        }
        return invoke;
    }

    public final Object invoke(Object obj, Composer composer, int intValue) {
        ((ComposerImpl) composer).startRestartGroup(this.key);
        recordRead(composer);
        int b = (((ComposerImpl) composer).changed(this) ? ChangeFlags.bitsForSlot(2, 1) : ChangeFlags.bitsForSlot(1, 1)) | intValue;
        Object obj4 = this.block;
        obj4.getClass();
        CollectionUtils.checkArity(3, obj4);
        Object invoke = ((SlotContent) obj4).invoke(obj, composer, Integer.valueOf(b));
        ViewState viewState = ((ComposerImpl) composer).endRestartGroup();
        if (viewState != null) {
            // As in the other overloads, the listener captures the argument and the caller's
            // original intValue, not the widened b.
            viewState.listener = new BlockInvalidator(this, obj, intValue, 0);
        }
        return invoke;
    }

    public final Object invoke(Object obj, Object obj2, Composer composer, int intValue) {
        ((ComposerImpl) composer).startRestartGroup(this.key);
        recordRead(composer);
        int b = (((ComposerImpl) composer).changed(this) ? ChangeFlags.bitsForSlot(2, 2) : ChangeFlags.bitsForSlot(1, 2)) | intValue;
        Object obj5 = this.block;
        obj5.getClass();
        CollectionUtils.checkArity(4, obj5);
        Object invoke = ((Function4) obj5).invoke(obj, obj2, composer, Integer.valueOf(b));
        ViewState viewState = ((ComposerImpl) composer).endRestartGroup();
        if (viewState != null) {
            viewState.listener = new ArgumentBoundFunction(intValue, 0, this, obj, obj2);
        }
        return invoke;
    }

    public final Object invoke(Object obj2, Object obj3, Object obj4, Composer composer, int intValue) {
        ((ComposerImpl) composer).startRestartGroup(this.key);
        recordRead(composer);
        int b = (((ComposerImpl) composer).changed(this) ? ChangeFlags.bitsForSlot(2, 4) : ChangeFlags.bitsForSlot(1, 4)) | intValue;
        Object obj7 = this.block;
        obj7.getClass();
        CollectionUtils.checkArity(6, obj7);
        // The block takes six arguments: DefaultReceiver.INSTANCE fills the first, followed by the
        // three caller arguments, the composer and the flags.
        Object invoke = ((SixArgFunction) obj7).invoke(DefaultReceiver.INSTANCE, obj2, obj3, obj4, composer, Integer.valueOf(b));
        ViewState viewState = ((ComposerImpl) composer).endRestartGroup();
        if (viewState != null) {
            viewState.listener = new ScopeInvalidator(this, obj2, obj3, obj4, intValue, 0);
        }
        return invoke;
    }

    /**
     * An equal block is ignored. The first assignment and untracked wrappers just store the new
     * block; only a tracked wrapper replacing an existing block invalidates its readers.
     */
    public final void updateBlock(tl2 newBlock) {
        if (!Intrinsics.areEqual(this.block, newBlock)) {
            int i = 0;
            boolean z = this.block == null;
            this.block = newBlock;
            if (z || !this.tracked) {
                return;
            }
            ViewState viewState = this.scope;
            if (viewState != null) {
                ScopeOwner scopeOwner = viewState.owner;
                if (scopeOwner != null) {
                    // Each scope is invalidated through its owner, if it has one, and then
                    // forgotten, so the next read records it again.
                    scopeOwner.invalidate(viewState, null);
                }
                this.scope = null;
            }
            ArrayList arrayList = this.trackedScopes;
            if (arrayList != null) {
                int size = arrayList.size();
                while (i < size) {
                    ViewState viewState2 = (ViewState) arrayList.get(i);
                    ScopeOwner scopeOwner2 = viewState2.owner;
                    if (scopeOwner2 != null) {
                        scopeOwner2.invalidate(viewState2, null);
                    }
                    i++;
                }
                // Cleared after invalidation so only scopes that read the new block get tracked.
                arrayList.clear();
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        // The first argument is discarded; the typed invoke puts DefaultReceiver.INSTANCE in its
        // place.
        return invoke(obj2, obj3, obj4, (Composer) obj5, ((Number) obj6).intValue());
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return invoke(obj, (Composer) obj2, ((Number) obj3).intValue());
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        return invoke(obj, obj2, (Composer) obj3, ((Number) obj4).intValue());
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return invoke((Composer) obj, ((Number) obj2).intValue());
    }
}
