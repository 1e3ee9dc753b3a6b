package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Background loads, by kind:
 * 0 an album folder (arg the File): its photos in the user's order, as an AlbumProcessor;
 * 1 a web address (arg the URL String): the body it answers, as a String;
 * 2 the library's album folders (arg a ResultCallback told them on this loader's thread).
 */
public final class AlbumLoader extends Downloader {
    public final Object arg;

    public AlbumLoader(int kind, Object arg) {
        super(kind);
        this.arg = arg;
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
                File[] albums = Prefs.instance.listAlbums(false);
                ((ResultCallback) arg).onResult(albums);
                return albums;
            }
        }
    }
}
