/*
 * Joins a base directory with a path, unless the path already carries a root. The code measures
 * the root prefix of the path, and a non-zero root length returns the path untouched; otherwise
 * the base and path are concatenated with at most one separator between them.
 */
package unnamed;

import java.io.File;

public abstract class FileResolver extends PathUtilsBase {
    public static File resolveFile(File file, String relativePath) {
        // The getClass calls throw NullPointerException early when either argument is null.
        file.getClass();
        relativePath.getClass();
        File relative = new File(relativePath);
        String path = relative.getPath();
        path.getClass();
        char separator = File.separatorChar;
        int first = StringSplitter.indexOf(path, separator, 0, 4);
        int rootLength;
        // A leading double separator is treated as a server-and-share root; with '/', the path
        // "//host/share/x" gives second = 6 and third = 12, so rootLength = 13.
        if (first == 0) {
            if (path.length() > 1 && path.charAt(1) == separator) {
                int second = StringSplitter.indexOf(path, separator, 2, 4);
                if (second >= 0) {
                    int third = StringSplitter.indexOf(path, separator, second + 1, 4);
                    if (third < 0) {
                        rootLength = path.length();
                    } else {
                        rootLength = third + 1;
                    }
                } else {
                    rootLength = 1;
                }
            } else {
                rootLength = 1;
            }
        } else if (first > 0 && path.charAt(first - 1) == ':') {
            rootLength = first + 1;
        } else if (first == -1 && StringSplitter.endsWith(path, ':')) {
            rootLength = path.length();
        } else {
            rootLength = 0;
        }
        // An absolute (rooted) path is returned unchanged
        if ((rootLength > 0 ? 1 : 0) != 0) {
            return relative;
        }
        String baseName = file.toString();
        baseName.getClass();
        // An empty base or one already ending in a separator is joined directly; with base "/tmp"
        // and path "a/b" the result is "/tmp/a/b".
        if ((baseName.length() == 0) || StringSplitter.endsWith(baseName, separator)) {
            return new File(baseName + relative);
        }
        return new File(baseName + separator + relative);
    }
}
