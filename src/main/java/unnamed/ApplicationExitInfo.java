/*
 * Immutable record of one process exit: a process id and name, a reason code, an importance level,
 * two memory sizes, a timestamp, an optional trace file path and an optional list. equals and
 * hashCode use the same nine fields, so two records are equal exactly when every field matches.
 * traceFile and buildIdMappingForArch may be null on both sides. The hash runs field by field with
 * the multiply-by-1000003-then-XOR scheme, folding each long into an int first.
 */
package unnamed;

import java.util.List;

public final class ApplicationExitInfo extends BaseRecord {
    public final int pid;
    public final String processName;
    public final int reasonCode;
    public final int importance;
    public final long pss;
    public final long rss;
    public final long timestamp;
    public final String traceFile;
    public final List buildIdMappingForArch;

    /**
     * Stores each argument as given, with no checks; the list is kept by reference, so later
     * changes to it show through this record and its hash. processName must be non-null because
     * equals and hashCode call methods on it.
     */
    public ApplicationExitInfo(final int pid, final String processName, final int reasonCode, final int importance, final long pss, final long rss, final long timestamp, final String traceFile, final List buildIdMappingForArch) {
        this.pid = pid;
        this.processName = processName;
        this.reasonCode = reasonCode;
        this.importance = importance;
        this.pss = pss;
        this.rss = rss;
        this.timestamp = timestamp;
        this.traceFile = traceFile;
        this.buildIdMappingForArch = buildIdMappingForArch;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ApplicationExitInfo) {
            // The cast through BaseRecord is a plain upcast; the instanceof check above already
            // guarantees the type.
            final ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo)(BaseRecord)o;
            // Primitive fields are compared by value first; processName on this record is
            // dereferenced without a null check.
            if (this.pid == applicationExitInfo.pid && this.processName.equals(applicationExitInfo.processName) && this.reasonCode == applicationExitInfo.reasonCode && this.importance == applicationExitInfo.importance && this.pss == applicationExitInfo.pss && this.rss == applicationExitInfo.rss && this.timestamp == applicationExitInfo.timestamp) {
                final String traceFile = this.traceFile;
                final String traceFile2 = applicationExitInfo.traceFile;
                // Breaking out of this labelled block means both nullable fields matched and leads
                // to return true; every mismatch returns false inside it.
                Label_0249: {
                    if (traceFile == null) {
                        if (traceFile2 != null) {
                            return false;
                        }
                    }
                    else if (!traceFile.equals(traceFile2)) {
                        return false;
                    }
                    final List buildIdMappingForArch = this.buildIdMappingForArch;
                    final List buildIdMappingForArch2 = applicationExitInfo.buildIdMappingForArch;
                    // Two null lists count as equal; a null on only one side falls through to
                    // return false.
                    if (buildIdMappingForArch == null) {
                        if (buildIdMappingForArch2 == null) {
                            break Label_0249;
                        }
                    }
                    else if (buildIdMappingForArch.equals(buildIdMappingForArch2)) {
                        break Label_0249;
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from pid ^ 1000003 (0xF4243), then for each further field multiplies the running
        // value by 1000003 and XORs the field in. A long x contributes (int)(x ^ x >>> 32), so pss
        // = 1L << 32 contributes 1; int overflow simply wraps.
        final int n = (((((this.pid ^ 0xF4243) * 1000003 ^ this.processName.hashCode()) * 1000003 ^ this.reasonCode) * 1000003 ^ this.importance) * 1000003 ^ (int)(this.pss ^ this.pss >>> 32)) * 1000003 ^ (int)(this.rss ^ this.rss >>> 32);
        final long timestamp = this.timestamp;
        final String traceFile = this.traceFile;
        int hashCode;
        // A null trace file hashes as 0, which matches equals treating two nulls as equal.
        if (traceFile == null) {
            hashCode = 0;
        }
        else {
            hashCode = traceFile.hashCode();
        }
        final int n2 = (n * 1000003 ^ (int)(timestamp ^ timestamp >>> 32)) * 1000003 ^ hashCode;
        final List buildIdMappingForArch = this.buildIdMappingForArch;
        int hashCode2;
        if (buildIdMappingForArch == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = buildIdMappingForArch.hashCode();
        }
        return n2 * 1000003 ^ hashCode2;
    }

    @Override
    public final String toString() {
        // Built by plain concatenation, so a null traceFile or list prints as null.
        return "ApplicationExitInfo{pid=" + this.pid + ", processName=" + this.processName + ", reasonCode=" + this.reasonCode + ", importance=" + this.importance + "" + this.pss + "" + this.rss + ", timestamp=" + this.timestamp + ", traceFile=" + this.traceFile + ", buildIdMappingForArch=" + this.buildIdMappingForArch + "}";
    }
}
