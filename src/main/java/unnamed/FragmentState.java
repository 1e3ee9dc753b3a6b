/*
 * Parcelable snapshot of a navigation back-stack entry: its key, destination id, argument bundle
 * and a bundle written by its saved-state controller. It is built from a live entry or read back
 * from a Parcel, and instantiate turns it into a new NavBackStackEntry.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class FragmentState implements Parcelable {
    public static final Parcelable.Creator<FragmentState> CREATOR = new ParcelCreator(13);

    public final String className;
    public final int containerId;
    public final Bundle savedState;
    public final Bundle initialArgs;

    /**
     * The getClass() calls throw NullPointerException on null context, owner or className. The
     * class loader is set on the stored bundle so values inside it can be unparceled with the
     * app's classes.
     */
    public final NavBackStackEntry instantiate(Context context, DestinationNode findFragmentClass, LifecycleState owner, EntryStore opener) {
        context.getClass();
        owner.getClass();
        Bundle state = this.savedState;
        Bundle restoredState;
        if (state != null) {
            state.setClassLoader(context.getClassLoader());
            restoredState = state;
        } else {
            restoredState = null;
        }

        String destId = this.className;
        destId.getClass();
        return new NavBackStackEntry(context, findFragmentClass, restoredState, owner, opener, destId, this.initialArgs);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.getClass();
        parcel.writeString(this.className);
        parcel.writeInt(this.containerId);
        Bundle state = this.savedState;
        parcel.writeBundle(state);
        Bundle args = this.initialArgs;
        parcel.writeBundle(args);
    }

    /**
     * savedState may come back null, but a null second bundle makes args.getClass() throw.
     */
    public FragmentState(Parcel parcel) {
        this.className = parcel.readString();
        this.containerId = parcel.readInt();
        this.savedState = parcel.readBundle(FragmentState.class.getClassLoader());
        Bundle args = parcel.readBundle(FragmentState.class.getClassLoader());
        args.getClass();
        this.initialArgs = args;
    }

    /**
     * savedState is filled from the entry's arguments, while initialArgs is a new Bundle that the
     * entry's saved-state controller writes into.
     */
    public FragmentState(NavBackStackEntry entry) {
        entry.getClass();
        this.className = entry.key;
        this.containerId = entry.destination.id;
        this.savedState = entry.getArguments();
        Bundle args = new Bundle();
        this.initialArgs = args;
        entry.savedStateController.save(this.initialArgs);
    }
}
