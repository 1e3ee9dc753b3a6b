/*
 * Runnable whose behavior is picked by an int mode fixed at construction: mode 0 garbage-collects
 * the preferences directory, mode 2 scans album folders for favorites and applies them, and mode 4
 * broadcasts a successful-export intent. Modes 3 and 5 do nothing, and every other mode, 6 and 7
 * included, bumps RunCounter.runs by one. The two static instances use modes 6 and 7, so each run
 * of either adds exactly one.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.os.Trace;
import android.util.Log;

import com.dordanor.Core.FileUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

public final class BackgroundTask2 implements Runnable {
    public static final BackgroundTask2 COUNTER_WITH_FALLTHROUGH;
    public static final BackgroundTask2 COUNTER;
    public final int mode;

    public BackgroundTask2(final int mode) {
        this.mode = mode;
    }

    private final void stub() {
    }

    private final void noop() {
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Prefs prefs = Prefs.instance;
                FileUtils.garbageCollect(prefs.getDirectory());
                break;
            case 2:
                long startTime = System.currentTimeMillis();
                ArrayList favorites = new ArrayList();
                Prefs library = Prefs.instance;

                // Only directories accepted by AlbumDirectoryFilter are visited; each
                // DirectoryStream and line Stream is closed by try-with-resources even when an
                // iteration throws.
                try (DirectoryStream<Path> albumDirs = Files.newDirectoryStream(Paths.get(library.getDirectory().toURI()), new AlbumDirectoryFilter())) {
                    for (Path albumDir : albumDirs) {
                        try (DirectoryStream<Path> quadFiles = Files.newDirectoryStream(albumDir, "*_quads.txt")) {
                            for (Path quadFile : quadFiles) {
                                try (Stream lines = Files.lines(quadFile)) {
                                    // anyMatch stops reading at the first line
                                    // FavoriteLinePredicate accepts, and only then is the whole
                                    // file handed to collectFavorites.
                                    if (lines.anyMatch(new FavoriteLinePredicate())) {
                                        Prefs.collectFavorites(quadFile.toFile(), favorites);
                                    }
                                }
                            }
                        }
                    }

                    // Favorites are applied once, after every album has been scanned; an
                    // IOException anywhere skips this, so nothing gathered so far is applied.
                    Prefs.applyFavorites(favorites);
                    EventLogger.logDebug("TIMING_FAVS_LOADING", "total", System.currentTimeMillis() - startTime, "count", favorites.size());
                } catch (IOException e) {
                    Log.w("Library", "Unable to load album favorites : " + e.getMessage());
                } finally {
                    // Runs on success, on IOException and on any other throw, so the loading flag
                    // is always cleared.
                    Prefs.favoritesLoading.set(false);
                }
                break;
            case 3:
                break;
            case 4:
                Intent intent = new Intent("CloudUploader.SUCCESSFUL_EXPORT");
                intent.putExtra("isShare", true);
                LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
                break;
            case 6:
                // Mode 6 counts once and then drops into mode 5's break, giving the same single
                // increment as the default branch.
                RunCounter.runs.incrementAndGet();
                // falls through
            case 5:
                break;
            default:
                RunCounter.runs.incrementAndGet();
        }

    }

    static {
        COUNTER_WITH_FALLTHROUGH = new BackgroundTask2(6);
        COUNTER = new BackgroundTask2(7);
    }
}
