/*
 * Accepts a file name only when it starts with the stored prefix plus a hyphen and ends in ".apk";
 * the directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkNameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String n) {
        PlayCoreLogger logger = SplitApkStore.LOGGER;
        String a = this.prefix;
        StringBuilder sb = new StringBuilder(String.valueOf((Object)a).length() + 1);
        sb.append(a);
        sb.append('-');
        // With prefix "base", "base-de.apk" passes, while "base.apk" (no hyphen) and "base-de.zip"
        // (wrong suffix) fail.
        if (n.startsWith(sb.toString())) {
            if (!n.endsWith(".apk")) return false;
            return true;
        }
        return false;
    }

    public final String prefix;

    public ApkNameFilter(String string) {
        this.prefix = string;
    }
}
