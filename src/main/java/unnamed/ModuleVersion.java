/*
 * Holds a module name, a version and a fully-rolled-out flag, and writes them to a Parcel. A long
 * version of -1 falls back to the int defaultVersion. equals, hashCode, toString and writeToParcel
 * all use that resolved value, so ModuleVersion("a", 3, -1, false) equals ModuleVersion("a", 0, 3,
 * false).
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ModuleVersion extends AbstractParcelable {
    public static final Parcelable.Creator<ModuleVersion> CREATOR = new ParcelCreator(20);
    public final String name;
    public final boolean fullyRolledOut;
    public final long version;
    public final int defaultVersion;

    public ModuleVersion(String name, int defaultVersion, long version, boolean fullyRolledOut) {
        this.name = name;
        this.defaultVersion = defaultVersion;
        this.version = version;
        this.fullyRolledOut = fullyRolledOut;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ModuleVersion) {
            ModuleVersion other = (ModuleVersion) o;
            return ObjectsHelper.equal(this.name, other.name)
                    && getVersion() == other.getVersion()
                    && this.fullyRolledOut == other.fullyRolledOut;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object[] values = new Object[3];
        // Hashes the same three values that equals compares, so equal objects share a hash.
        Long version = getVersion();
        Boolean rolledOut = this.fullyRolledOut;
        values[0] = this.name;
        values[1] = version;
        values[2] = rolledOut;
        return Arrays.hashCode(values);
    }

    // A version of -1 means the int version is used instead.
    public final long getVersion() {
        long version = this.version;
        if (version == -1L) {
            return this.defaultVersion;
        }
        return version;
    }

    @Override
    public final String toString() {
        ClientKey helper = new ClientKey(this);
        helper.add("name", this.name);
        helper.add("version", getVersion());
        helper.add("is_fully_rolled_out", this.fullyRolledOut);
        return helper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields 2 to 4 each get a header with their id and byte size, 4 for an int and 8 for a
        // long. Field 3 carries the resolved version, so a -1 version is written as
        // defaultVersion.
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.defaultVersion);
        long version = getVersion();
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(version);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.fullyRolledOut ? 1 : 0);
        ParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * With defaultVersion set to -1, passing j = -1 makes getVersion return -1.
     */
    public ModuleVersion(String str, long j) {
        this(str, -1, j, false);
    }
}
