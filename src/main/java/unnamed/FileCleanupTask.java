/*
 * Performs one of two jobs on a ModelRepository's file store, chosen by the action code. Action 0
 * loads the store's key through the testing module and attaches success and failure listeners on
 * executors from the repository. Any other action cleans the store in three passes. First it
 * deletes subfolders whose stale.tmp marker is older than STALE_AGE, then it marks with a new
 * stale.tmp each folder whose stored version differs from the current one, and finally it deletes
 * _tmp entries older than TMP_AGE. A marker written in the second pass is removed by the first
 * pass of a later run once it is old enough.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class FileCleanupTask implements Runnable {

    public final ModelRepository manager;
    public final int action;

    public FileCleanupTask(ModelRepository manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int action = this.action;
        ModelRepository manager = this.manager;
        switch (action) {
            case 0: {
                TestingModule testing = (TestingModule) manager.testingSupplier.get();
                FileStore store = manager.fileStore;
                ObservableTask task = testing.load(store.getKey());
                ScopedProvider executors = manager.executors;
                task.addSuccessListener((Executor) executors.get(), new FlowStep(23, store));
                task.addFailureListener((Executor) executors.get(), new LazyUninitialized(14));
                return;
            }
            default: {
                FileStore store = manager.fileStore;
                ArrayList list = store.listDirectories();
                int size = list.size();
                int tmpIndex = 0;
                for (int dirIndex = 0; dirIndex < size; dirIndex++) {
                    File file = (File) list.get(dirIndex);
                    // listFiles() returns null for a non-directory or on an I/O error, so such
                    // entries are skipped.
                    if (file.listFiles() != null) {
                        for (File file1 : file.listFiles()) {
                            File file2 = new File(file1, "stale.tmp");
                            // Once the marker is older than STALE_AGE, the whole subfolder holding
                            // it is deleted, not just the marker.
                            if (file2.exists() && System.currentTimeMillis() - file2.lastModified() > FileStore.STALE_AGE) {
                                FileStore.deleteRecursive(file1);
                            }
                        }
                    }
                }
                ArrayList list1 = store.listDirectories();
                int size1 = list1.size();
                for (int staleIndex = 0; staleIndex < size1; staleIndex++) {
                    File file = (File) list1.get(staleIndex);
                    if (file.listFiles() != null) {
                        FileStore.normalize(file);
                        long currentVersion = FileStore.readVersion(file, false);
                        // A stored version that differs from versionSource marks the current
                        // version's subfolder stale; a failed write only logs, so that folder is
                        // not deleted on the next run.
                        if (store.versionSource.getVersion() != currentVersion) {
                            File file1 = new File(new File(file, String.valueOf(currentVersion)), "stale.tmp");
                            try {
                                file1.createNewFile();
                            } catch (IOException e) {
                                FileStore.LOGGER.warn("Could not write staleness marker.");
                            }
                        }
                        File[] files = file.listFiles();
                        for (File file1 : files) {
                            FileStore.normalize(file1);
                        }
                    }
                }
                if (new File(store.getBaseDir(), "_tmp").exists()) {
                    File[] files = new File(store.getBaseDir(), "_tmp").listFiles();
                    int length = files.length;
                    for (; tmpIndex < length; tmpIndex++) {
                        File file = files[tmpIndex];
                        // Entries in _tmp older than TMP_AGE are deleted; newer ones are only
                        // normalized.
                        if (System.currentTimeMillis() - file.lastModified() > FileStore.TMP_AGE) {
                            FileStore.deleteRecursive(file);
                        } else {
                            FileStore.normalize(file);
                        }
                    }
                }
            }
        }
    }
}
