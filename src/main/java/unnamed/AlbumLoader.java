package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Background loads, by kind:
 * 0 an album folder (arg the File): its photos in the user's order, as an AlbumProcessor;
 * 1 a web address (arg the URL String): the body it answers, as a String;
 * 2 the names of the library's album folders (arg a ResultCallback told them on this loader's
 *   thread when the load succeeds).
 */
public final class AlbumLoader extends Downloader {
    public final Object arg;

    public AlbumLoader(int kind, Object arg) {
        super(kind);
        this.arg = arg;
        if (kind == 2) {
            addCallback((ResultCallback) arg, 1, true);
        }
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 0: {
                File album = (File) arg;
                java.util.ArrayList photos = FileDeleter.listCropped(album, FileDeleter.listFiles(album, false));
                return new AlbumProcessor(photos, album, false);
            }
            case 1: {
                InputStream in = new URL((String) arg).openStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    return out.toString("UTF-8");
                } finally {
                    in.close();
                }
            }
            default: {
                java.util.ArrayList<String> names = new java.util.ArrayList<>();
                for (File album : Prefs.instance.listAlbums(false)) {
                    names.add(album.getName());
                }
                return names;
            }
        }
    }
}
