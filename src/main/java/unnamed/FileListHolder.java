package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos a screen shows, passed in an intent: their paths in album order, the index of the
 * selected one, the list's offset in the album and whether the album is shown newest first.
 */
public final class FileListHolder implements Parcelable {
    public final int index;
    public final int albumOffset;
    public final boolean reversed;
    public final ArrayList<String> paths;
    // Set when the list holds all the photos; else the screen lists the album itself.
    public final boolean populated;

    public FileListHolder(int index, int albumOffset, boolean reversed, List paths) {
        this.index = index;
        this.albumOffset = albumOffset;
        this.reversed = reversed;
        this.paths = paths != null ? new ArrayList<String>(paths) : new ArrayList<String>();
        this.populated = paths != null;
    }

    /** The photo paths; albumFile is the album folder they are in. */
    public final ArrayList<String> listFiles(File albumFile) {
        return new ArrayList<String>(paths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeInt(albumOffset);
        out.writeInt(reversed ? 1 : 0);
        out.writeInt(populated ? 1 : 0);
        out.writeStringList(paths);
    }

    public static final Creator<FileListHolder> CREATOR = new Creator<FileListHolder>() {
        @Override
        public FileListHolder createFromParcel(Parcel in) {
            int index = in.readInt();
            int offset = in.readInt();
            boolean reversed = in.readInt() != 0;
            boolean populated = in.readInt() != 0;
            ArrayList<String> paths = new ArrayList<String>();
            in.readStringList(paths);
            return new FileListHolder(index, offset, reversed, populated ? paths : null);
        }

        @Override
        public FileListHolder[] newArray(int size) {
            return new FileListHolder[size];
        }
    };
}
