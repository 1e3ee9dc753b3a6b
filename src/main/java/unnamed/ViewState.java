/*
 * State for one restart scope, as returned by endRestartGroup: it links to an owner and carries
 * flags, a listener and related references. Once release drops the owner, isEnabled reports false
 * and resolveResult returns IGNORED.
 */
package unnamed;

public final class ViewState {
    public int flags;
    public ScopeAnchor callback;
    public Function2 listener;
    public int count;
    public ScopeObserver holder;
    public ScopeDelegate delegate;
    public ScopeOwner owner;

    public ViewState(ScopeOwner owner) {
        this.owner = owner;
    }

    public final boolean isEnabled() {
        if (this.owner == null) {
            return false;
        }
        ScopeAnchor current = this.callback;
        // Being enabled needs both an owner and a callback anchor that reports itself valid; a
        // null callback counts as not enabled.
        return current != null ? current.isValid() : false;
    }

    public final InvalidationResult resolveResult(Object input) {
        if (this.owner == null) {
            return InvalidationResult.IGNORED;
        }
        InvalidationResult result = this.owner.invalidate(this, input);
        // A null result from the owner is treated as IGNORED as well.
        return result != null ? result : InvalidationResult.IGNORED;
    }

    public final void release() {
        if (this.owner != null) {
            // The owner is marked dirty and its pending scopes are cleared before the references
            // are dropped; flags, count and callback are kept.
            this.owner.dirty = true;
            this.owner.pendingScopes.clear();
        }
        this.owner = null;
        this.holder = null;
        this.delegate = null;
        this.listener = null;
    }

    public final void setFlagEnabled(boolean state) {
        // Sets or clears bit 32 (0x20) without touching other bits; for example, flags 5 becomes
        // 37 when enabled and goes back to 5 when disabled.
        flags = state ? (flags | 32) : (flags & ~32);
    }
}
