/*
 * Parcelable holding a slot number, a bounds rectangle, seven float transform values and two item
 * lists, written in a tagged-field format. writeToParcel opens an object header, writes each field
 * under its own numeric id from 1 to 11 in declaration order, and closes the header with the
 * position it was given. Rebuilding from a parcel goes through the shared CREATOR.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableLayout extends AbstractParcelable {
    /**
     * Construction from a parcel is delegated to an IndexedParcelableCreator built with 7.
     */
    public static final Parcelable.Creator<ParcelableLayout> CREATOR = new IndexedParcelableCreator(7);
    public final int slot;
    public final Rect bounds;
    public final float offsetX;
    public final float offsetY;
    public final float scale;
    public final float alpha;
    public final float rotation;
    public final float pivotX;
    public final float pivotY;
    public final List leadingItems;
    public final List trailingItems;

    public ParcelableLayout(int slot, Rect bounds, float offsetX, float offsetY, float scale, float alpha, float rotation, float pivotX, float pivotY, ArrayList leadingItems, ArrayList trailingItems) {
        this.slot = slot;
        this.bounds = bounds;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.alpha = alpha;
        this.rotation = rotation;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.leadingItems = leadingItems;
        this.trailingItems = trailingItems;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position must reach finishObjectHeader after the last field is written.
        int headerPosition = FileOpBuilder.beginObjectHeader(parcel, 20293);
        // Each int or float field gets a header with its id and a size of 4, matching the 4 bytes
        // that writeInt and writeFloat write.
        FileOpBuilder.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.slot);
        // bounds and the two lists have no separate writeHeader call; they go through their own
        // helpers with ids 2, 10 and 11.
        FileOpBuilder.writeParcelable(parcel, 2, this.bounds, flags);
        FileOpBuilder.writeHeader(parcel, 3, 4);
        parcel.writeFloat(this.offsetX);
        FileOpBuilder.writeHeader(parcel, 4, 4);
        parcel.writeFloat(this.offsetY);
        FileOpBuilder.writeHeader(parcel, 5, 4);
        parcel.writeFloat(this.scale);
        FileOpBuilder.writeHeader(parcel, 6, 4);
        parcel.writeFloat(this.alpha);
        FileOpBuilder.writeHeader(parcel, 7, 4);
        parcel.writeFloat(this.rotation);
        FileOpBuilder.writeHeader(parcel, 8, 4);
        parcel.writeFloat(this.pivotX);
        FileOpBuilder.writeHeader(parcel, 9, 4);
        parcel.writeFloat(this.pivotY);
        FileOpBuilder.writeTypedList(parcel, 10, this.leadingItems);
        FileOpBuilder.writeTypedList(parcel, 11, this.trailingItems);
        FileOpBuilder.finishObjectHeader(parcel, headerPosition);
    }
}
