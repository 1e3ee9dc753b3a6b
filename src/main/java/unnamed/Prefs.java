package unnamed;

import android.content.Context;
import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.UID;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The on-device photo library: its directory of "album_<id>" folders and the named preference
 * sections (PrefsSection) stored in it as "<name>Prefs.json".
 */
public final class Prefs {

    public static final Prefs instance = new Prefs();

    /** Other names callers use for the one library. */
    public static final Prefs INSTANCE = instance;
    public static final Prefs current = instance;
    public static final Prefs store = instance;

    /** Favorite photos found by the last scan (BackgroundTask2 kind 2), or null before one. */
    public static Collection favoriteStats;

    /** Set while a favorites scan runs; also the lock for favoriteStats. */
    public static final AtomicBoolean loadingFavorites = new AtomicBoolean(false);
    public static final AtomicBoolean favoritesLoading = loadingFavorites;

    /** The directory the sections were read from; they are read again when it changes. */
    public File sectionsDir;

    public final HashMap<String, PrefsSection> sections = new HashMap<>();

    /**
     * The section of that name, created on first use; null names the default section.
     */
    public static PrefsSection get(String name) {
        return instance.section(name);
    }

    public final PrefsSection section(String name) {
        File dir = getDirectory();
        synchronized (this) {
            if (!dir.equals(sectionsDir)) {
                sections.clear();
                sectionsDir = dir;
            }
            PrefsSection prefs = sections.get(name);
            if (prefs == null) {
                prefs = new PrefsSection(this, name);
                sections.put(name, prefs);
            }
            return prefs;
        }
    }

    /**
     * "Colorize" in the app's external files directory (internal files when there is none),
     * kept out of the device's galleries by a ".nomedia" file.
     */
    public final File getDirectory() {
        Context context = BaseApplication.instance;
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "Colorize");
        if (!dir.isDirectory()) {
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (Exception ignored) {
            }
        }
        return dir;
    }

    /**
     * Album folders ("album_" names not marked ".deleted"); never null. Sorted by the stored
     * SortMode when asked, newest album id first on ties.
     */
    public final File[] listAlbums(boolean sorted) {
        File[] albums = getDirectory().listFiles(new java.io.FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("album_") && !name.contains(".deleted");
            }
        });
        if (albums == null) {
            return new File[0];
        }
        if (sorted) {
            final SortMode mode = getSortMode();
            final HashMap<File, NSDictionary> metadata = new HashMap<>();
            for (File album : albums) {
                metadata.put(album, AlbumProcessor.readMetadata(album.getAbsolutePath()));
            }
            List<File> list = new ArrayList<>();
            Collections.addAll(list, albums);
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    NSDictionary ma = metadata.get(a);
                    NSDictionary mb = metadata.get(b);
                    int diff = 0;
                    if (mode == SortMode.SORT_NAME) {
                        diff = AlbumProcessor.getTitle(ma).compareToIgnoreCase(AlbumProcessor.getTitle(mb));
                    } else if (mode == SortMode.SORT_YEAR) {
                        diff = AlbumProcessor.getIntValue(mb, "Year") - AlbumProcessor.getIntValue(ma, "Year");
                        if (diff == 0) {
                            diff = AlbumProcessor.getIntValue(mb, "Month") - AlbumProcessor.getIntValue(ma, "Month");
                        }
                        if (diff == 0) {
                            diff = AlbumProcessor.getIntValue(mb, "Day") - AlbumProcessor.getIntValue(ma, "Day");
                        }
                    }
                    if (diff == 0) {
                        diff = b.getName().compareTo(a.getName());
                    }
                    return diff;
                }
            });
            albums = list.toArray(new File[0]);
        }
        return albums;
    }

    public static SortMode getSortMode() {
        int ordinal = get(null).getInt(SortMode.SORT_YEAR.ordinal(), "AlbumsSort");
        SortMode[] modes = SortMode.values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : SortMode.SORT_YEAR;
    }

    /**
     * Bytes of the photos in all albums: what moving them to the cloud only would free.
     */
    public static long getSavableBytes() {
        long total = 0;
        for (File album : instance.listAlbums(false)) {
            File[] photos = album.listFiles();
            if (photos != null) {
                for (File photo : photos) {
                    total += photo.length();
                }
            }
        }
        return total;
    }

    /**
     * Adds the photos of one "_quads.txt" file whose info is marked "Heart".
     */
    public static void collectFavorites(File quadsFile, ArrayList favorites) {
        ArrayList<QuadRecord> quads = new ArrayList<>();
        if (QuadRecord.readQuads(quadsFile, quads)) {
            for (QuadRecord quad : quads) {
                NSDictionary info = quad.getInfo();
                if (info != null && info.containsKey("Heart") && Boolean.TRUE.equals(info.get("Heart").toJavaObject())) {
                    favorites.add(quad.getShotFile());
                }
            }
        }
    }

    public static void applyFavorites(Collection favorites) {
        synchronized (loadingFavorites) {
            favoriteStats = favorites;
        }
    }

    /**
     * Replaces the favorites found so far; null makes the next reader scan again.
     */
    public static void reset(Collection favorites) {
        applyFavorites(favorites);
    }

    /**
     * A plist value as org.json values: data and UIDs as Base64, dates as ReferenceDateClock seconds. A
     * dictionary entry or set element that fails to convert is dropped.
     */
    public static Object parseInfo(NSObject nso) {
        if (nso instanceof NSArray) {
            JSONArray array = new JSONArray();
            for (NSObject value : ((NSArray) nso).getArray()) {
                array.put(parseInfo(value));
            }
            return array;
        } else if (nso instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) nso;
            JSONObject json = new JSONObject();
            for (String key : dict.keySet()) {
                try {
                    json.put(key, parseInfo(dict.get(key)));
                } catch (Exception e) {
                }
            }
            return json;
        } else if (nso instanceof NSSet) {
            JSONArray array = new JSONArray();
            for (Iterator<NSObject> i = ((NSSet) nso).objectIterator(); i.hasNext(); ) {
                try {
                    array.put(parseInfo(i.next()));
                } catch (Exception e) {
                }
            }
            return array;
        } else if (nso instanceof NSData) {
            return Base64.encodeToString(((NSData) nso).bytes(), Base64.NO_WRAP);
        } else if (nso instanceof NSDate) {
            return ReferenceDateClock.fromDate(((NSDate) nso).getDate());
        } else if (nso instanceof UID) {
            return Base64.encodeToString(((UID) nso).getBytes(), Base64.NO_WRAP);
        } else {
            return nso == null ? null : nso.toJavaObject();
        }
    }

    public static PrefsSection of(String name) {
        return get(name);
    }

    public static PrefsSection getInstance(String name) {
        return get(name);
    }

    public static PrefsSection getPrefs(String name) {
        return get(name);
    }

    public static PrefsSection named(String name) {
        return get(name);
    }

    public static PrefsSection forName(String name) {
        return get(name);
    }

    public static PrefsSection forSection(String name) {
        return get(name);
    }

    public static PrefsSection forGroup(String name) {
        return get(name);
    }

    public final File getRootDir() {
        return getDirectory();
    }

    public final File[] getAlbumDirectories(boolean sorted) {
        return listAlbums(sorted);
    }

    public final File[] listFiles(boolean sorted) {
        return listAlbums(sorted);
    }

    public static SortMode getAlbumsSort() {
        return getSortMode();
    }

    public static long savableBytes() {
        return getSavableBytes();
    }
}
