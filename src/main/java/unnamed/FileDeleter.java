package unnamed;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.dordanor.Core.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File clean-up helpers, and the files of an album folder: a shot "photoN.jpg" (with
 * "photoN_thumb.jpg") has its photos listed in "photoN_quads.txt"; each photo is stored as
 * "photoN_inner_....jpg" with "_thumb.jpg" and "_thumb2.jpg"; "reorder.txt" keeps the user's order
 * as "photoN_index" keys.
 */
public final class FileDeleter {

    /**
     * After a sync of albumFolder: drops the ".uploaded" folder of older versions once the
     * download pass has moved all its upload times into the sync store (it is then empty).
     */
    public static void cleanUp(File albumFolder) {
        File indicatorFolder = new File(albumFolder, ".uploaded");
        String[] left = indicatorFolder.list();
        if (left != null && left.length == 0) {
            indicatorFolder.delete();
        }
    }

    public static final Pattern QUADS_FILE = Pattern.compile("([Pp]hoto\\d+)_quads.txt$");

    /**
     * The paths of all files of the album folder (sorted by name when asked); empty when it can't
     * be read.
     */
    public static List listFiles(File albumDir, boolean sorted) {
        String[] names = albumDir.list();
        List result = new ArrayList();
        if (names == null) {
            return result;
        }
        if (sorted) {
            Arrays.sort(names);
        }
        for (String name : names) {
            result.add(new File(albumDir, name).getAbsolutePath());
        }
        return result;
    }

    /**
     * Shots of the album that have no quads file yet, so their photos still have to be found.
     */
    public static ArrayList findUncropped(File albumDir, List files) {
        ArrayList shots = new ArrayList();
        for (Object item : files) {
            String path = (String) item;
            if (path.endsWith(".jpg") && !path.contains("inner") && !path.contains("thumb")) {
                // The disk is checked, not the list, so quads written since the listing count.
                if (!new File(path.replace(".jpg", "_quads.txt")).exists()) {
                    shots.add(path);
                }
            }
        }
        return shots;
    }

    /**
     * The album's shots: from their quads files and from shot images (thumbnails map back to their
     * shot), ordered by the shot number when asked.
     */
    public static List listShots(List files, boolean sorted) {
        Set added = new HashSet();
        List shots = new ArrayList();
        for (Object item : files) {
            String file = (String) item;
            String shot = null;
            if (file.endsWith("_quads.txt") && !file.contains("potential")) {
                shot = file.replace("_quads.txt", ".jpg");
            } else if (file.endsWith(".jpg") && !file.contains("inner")) {
                shot = file.replace("_thumb", "");
            }
            if (shot != null && added.add(shot)) {
                shots.add(shot);
            }
        }
        if (sorted) {
            shots.sort(new java.util.Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return Double.compare(photoId((String) a), photoId((String) b));
                }
            });
        }
        return shots;
    }

    /**
     * The number of a shot "photoN.jpg" (times after 2001 in milliseconds); -1 when it has none.
     */
    public static double photoId(String path) {
        String name = new File(path).getName().toLowerCase();
        try {
            return Double.parseDouble(name.replace("photo", "").replace(".jpeg", "").replace(".jpg", ""));
        } catch (Exception e) {
            return -1.0;
        }
    }

    /**
     * All photos of the album in the user's order: those listed in reorder.txt first, in its
     * order; each other photo just before the first placed photo of its shot, else at the end.
     */
    public static ArrayList listCropped(File albumDir, List files) {
        ArrayList quads = new ArrayList();
        for (Object shot : listShots(files, true)) {
            QuadRecord.readQuads(new File(((String) shot).replace(".jpg", "_quads.txt")), quads);
        }
        ArrayList ordered = new ArrayList();
        File orderFile = new File(albumDir, "reorder.txt");
        if (orderFile.exists()) {
            try {
                NSArray order = (NSArray) PropertyListParser.parse(orderFile);
                for (int i = 0; i < order.count(); i++) {
                    String key = order.objectAtIndex(i).toString();
                    for (int j = 0; j < quads.size(); j++) {
                        if (((QuadRecord) quads.get(j)).getQuadKey().equals(key)) {
                            // Each photo is placed once, even when listed twice.
                            ordered.add(quads.remove(j));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // An unreadable order leaves the shots' order alone.
            }
        }
        List listed = new ArrayList(ordered);
        while (!quads.isEmpty()) {
            QuadRecord quad = (QuadRecord) quads.remove(0);
            boolean placed = false;
            for (int j = 0; j < ordered.size(); j++) {
                if (listed.contains(ordered.get(j)) && ((QuadRecord) ordered.get(j)).imageFile.equals(quad.imageFile)) {
                    ordered.add(j, quad);
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                ordered.add(quad);
            }
        }
        return ordered;
    }

    /**
     * The photos whose cropped images are missing (they get cropped again). Files that belong to no
     * shot and no photo of the album are deleted; the album's own files are kept.
     */
    public static ArrayList collectPhotos(File albumDir, List files, ArrayList quads) {
        ArrayList missing = new ArrayList();
        Set stray = new HashSet();
        for (Object item : files) {
            String file = (String) item;
            if (file.endsWith("metadata.txt") || file.endsWith("reorder.txt") || file.endsWith("faces.txt")
                    || (file.endsWith(".jpg") && !file.contains("inner")) || file.endsWith(".uploaded")
                    || file.endsWith(".deleted") || file.endsWith(".tmp") || file.endsWith(".m4a")
                    || file.contains("soundtrack") || new File(file).isDirectory()) {
                continue;
            }
            stray.add(file);
        }
        for (Object item : listShots(files, false)) {
            String shot = (String) item;
            stray.remove(shot);
            stray.remove(shot.replace(".jpg", "_thumb.jpg"));
            stray.remove(shot.replace(".jpg", "_quads.txt"));
            stray.remove(shot.replace(".jpg", "_GT.txt"));
            stray.remove(shot.replace(".jpg", "_potential_quads.txt"));
        }
        for (Object item : quads) {
            QuadRecord quad = (QuadRecord) item;
            boolean hasShot = files.contains(quad.imageFile.getAbsolutePath());
            boolean hasPhoto = files.contains(quad.getShotPath());
            boolean hasThumb = files.contains(quad.getThumbPath());
            // Without the shot only the thumbnail is needed; a photo in the cloud only is fine.
            if (hasShot ? !(hasPhoto && hasThumb) : !hasThumb) {
                missing.add(quad);
            }
            stray.removeAll(BaseApplication.instance.getPhotoFiles(quad.getShotPath()));
        }
        for (Object file : stray) {
            FileUtils.deleteFile(new File((String) file), true);
        }
        return missing;
    }

    /**
     * The quads files of the folder whose shot image is there.
     */
    public static File[] listQuadFiles(File albumDir, boolean withShot) {
        File[] result = albumDir.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File file) {
                Matcher m = QUADS_FILE.matcher(file.getName());
                return m.matches() && (!withShot || new File(file.getParent(), m.group(1) + ".jpg").exists());
            }
        });
        return result != null ? result : new File[0];
    }

    /**
     * The photos listed in the given quads files, in file order.
     */
    public static ArrayList loadQuads(File albumDir, File[] quadsFiles) {
        ArrayList quads = new ArrayList();
        for (File file : quadsFiles) {
            QuadRecord.readQuads(file, quads);
        }
        return quads;
    }

    /**
     * Deletes photos: each leaves its shot's quads file. Their images go when the album is
     * processed again (collectPhotos).
     */
    public static void deleteAll(List photos) {
        Map byShot = new LinkedHashMap();
        for (Object item : photos) {
            QuadRecord quad = (QuadRecord) item;
            List group = (List) byShot.get(quad.getQuadsPath());
            if (group == null) {
                group = new ArrayList();
                byShot.put(quad.getQuadsPath(), group);
            }
            group.add(quad);
        }
        for (Object entry : byShot.entrySet()) {
            Map.Entry shot = (Map.Entry) entry;
            File quadsFile = new File((String) shot.getKey());
            ArrayList remaining = new ArrayList();
            QuadRecord.readQuads(quadsFile, remaining);
            remaining.removeAll((List) shot.getValue());
            QuadRecord.writeQuads(quadsFile, remaining);
        }
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static Boolean delete(File file) {
        return Boolean.valueOf(FileUtils.deleteFile(file, true));
    }
}
