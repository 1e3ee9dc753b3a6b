/*
 * Base file-system abstraction: subclasses supply the raw operations, and the final methods add
 * null checks and derive exists and metadata from metadataOrNull. SYSTEM is chosen once at class
 * load, preferring an NIO-based implementation when java.nio.file.Files can be loaded and falling
 * back to JvmFileSystem otherwise.
 */
package unnamed;

import java.util.List;

public abstract class FileSystem {

    public static final JvmFileSystem SYSTEM;

    static {
        JvmFileSystem fileSystem;
        try {
            Class.forName("java.nio.file.Files");
            fileSystem = new NioFileSystem();
        } catch (ClassNotFoundException e) {
            fileSystem = new JvmFileSystem();
        }
        SYSTEM = fileSystem;
    }

    public final void delete(FilePath path) {
        // Throwing null raises a NullPointerException, so delete, exists and metadata all reject a
        // null path before reaching the subclass.
        if (path == null) {
            throw null;
        }
        deleteFile(path);
    }

    public final boolean exists(FilePath path) {
        if (path == null) {
            throw null;
        }
        return metadataOrNull(path) != null;
    }

    public final PathMetadata metadata(FilePath path) {
        if (path == null) {
            throw null;
        }
        PathMetadata metadata = metadataOrNull(path);
        if (metadata != null) {
            return metadata;
        }
        // A missing file is passed to TextInputLogger.reportMissing with the path; null is
        // returned only if that call returns normally.
        TextInputLogger.reportMissing("no such file: ", path);
        return null;
    }

    public abstract DataSink appendingSink(FilePath file);

    public abstract void atomicMove(FilePath source, FilePath target);

    public abstract void createDirectory(FilePath dir);

    public abstract void deleteFile(FilePath path);

    public abstract List list(FilePath dir);

    public abstract PathMetadata metadataOrNull(FilePath path);

    public abstract OpenFile openReadOnly(FilePath file);

    public abstract DataSink sink(FilePath file);

    public abstract DataSource source(FilePath file);

    static {
        String separator = FilePath.DIRECTORY_SEPARATOR;
        String root = System.getProperty("java.io.tmpdir");
        // This second static block runs after SYSTEM is set; a missing java.io.tmpdir property
        // ends class initialisation with a NullPointerException.
        if (root == null) {
            throw null;
        }
        FilePaths.toPath(root);

        Class c = ClassLoaderFileSystem.class;
        ClassLoader loader = c.getClassLoader();
        if (loader == null) {
            throw new NullPointerException();
        }
        new ClassLoaderFileSystem(loader);
    }
}
