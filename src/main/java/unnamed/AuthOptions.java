/*
 * Immutable holder for five options read from a dispatcher object, with equality and hashing over
 * those fields so instances can be compared or used as map keys.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.Arrays;

public final class AuthOptions {
    public final Boolean flag;
    public final ModeSetting mode;
    public final OptionEntry primary;
    public final FrameSource target;
    public final OptionEntry fallback;

    /**
     * Every field is cast from the dispatcher's field of the same name, so a value of another type
     * throws ClassCastException.
     */
    public AuthOptions(LocalBroadcastManager actionDispatcher) {
        this.target = (FrameSource) actionDispatcher.target;
        this.flag = (Boolean) actionDispatcher.flag;
        this.mode = (ModeSetting) actionDispatcher.mode;
        this.primary = (OptionEntry) actionDispatcher.primary;
        this.fallback = (OptionEntry) actionDispatcher.fallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthOptions)) {
            return false;
        }
        AuthOptions authOptions = (AuthOptions) obj;
        // Compares target, flag, mode, primary and fallback through ObjectsHelper.equal and stops
        // at the first mismatch.
        return ObjectsHelper.equal(this.target, authOptions.target) && ObjectsHelper.equal((Object) null, (Object) null) && ObjectsHelper.equal(this.flag, authOptions.flag) && ObjectsHelper.equal((Object) null, (Object) null) && ObjectsHelper.equal(this.mode, authOptions.mode) && ObjectsHelper.equal(this.primary, authOptions.primary) && ObjectsHelper.equal(this.fallback, authOptions.fallback);
    }

    @Override
    public final int hashCode() {
        // Hashes the fields equals compares, in a fixed order, so equal instances hash alike; each
        // null entry adds 0 but still multiplies the running result by 31.
        return Arrays.hashCode(new Object[]{this.target, null, this.flag, null, this.mode, this.primary, this.fallback});
    }
}
