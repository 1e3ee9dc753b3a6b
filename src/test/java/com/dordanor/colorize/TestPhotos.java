package com.dordanor.colorize;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dd.plist.NSDictionary;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import unnamed.MainFragment;
import unnamed.QuadRecord;

/**
 * Test setup: puts photos into the library folder the way a scan leaves them. A shot
 * "PhotoN.jpg" with "PhotoN_thumb.jpg" (1000 px), its "PhotoN_quads.txt" plist naming one photo that covers
 * the whole shot, and that photo's "PhotoN_inner_....jpg" with "_thumb.jpg" (256 px) and
 * "_thumb2.jpg". The pixels are set with eraseColor, so the JPEGs are real in legacy graphics too.
 */
public final class TestPhotos {
    private static long nextId = 1000;

    /**
     * A new album folder in the library, named as the app names them ("album_" and the time), so
     * the newest album is the one the home screen shows.
     */
    public static File newAlbum() throws InterruptedException {
        File album = MainFragment.newAlbumFile();
        while (album.exists()) {
            Thread.sleep(2);
            album = MainFragment.newAlbumFile();
        }
        album.mkdirs();
        return album;
    }

    /** Adds a w x h photo of one colour to the album; info (Title, Year...) may be null. */
    public static QuadRecord addPhoto(File album, int color, int w, int h, NSDictionary info) throws Exception {
        return addPaintedPhoto(album, color, w, h, info, photo -> { });
    }

    /** Writes the photo's files into the folder album. */
    private static QuadRecord writePhoto(File album, int color, int w, int h, NSDictionary info) throws Exception {
        String shot = "Photo" + (nextId++);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File shotFile = new File(album, shot + ".jpg");
        QuadRecord.saveBitmap(shotFile, bitmap);
        // As QuadRecord.createQuad: the shot's thumb has a long side of 1000, and the quad's corners are in its scale.
        Bitmap shotThumb = scaled(bitmap, 1000);
        QuadRecord.saveBitmap(new File(album, shot + "_thumb.jpg"), shotThumb);

        QuadRecord quad = new QuadRecord();
        quad.x1 = 0; quad.y1 = 0;
        quad.x2 = shotThumb.getWidth(); quad.y2 = 0;
        quad.x3 = shotThumb.getWidth(); quad.y3 = shotThumb.getHeight();
        quad.x4 = 0; quad.y4 = shotThumb.getHeight();
        quad.info = info;
        quad.imageFile = shotFile;
        quad.index = 0;
        ArrayList<QuadRecord> quads = new ArrayList<>();
        quads.add(quad);
        QuadRecord.writeQuads(new File(album, shot + "_quads.txt"), quads);

        QuadRecord.saveBitmap(new File(quad.getShotPath()), bitmap);
        QuadRecord.saveBitmap(new File(quad.getThumbPath()), scaled(bitmap, 256));
        QuadRecord.saveBitmap(new File(quad.getThumb2Path()), scaled(bitmap, 1024));
        return quad;
    }

    /** Draws over a new photo's files (addPaintedPhoto). */
    public interface Painter {
        void paint(QuadRecord photo) throws Exception;
    }

    /** Adds a w x h photo of one colour with a face painted in it (see addPaintedPhoto). */
    public static QuadRecord addPhotoWithFace(File album, int color, int w, int h) throws Exception {
        return addPaintedPhoto(album, color, w, h, null, TestPhotos::paintFace);
    }

    /**
     * Adds a w x h photo of one colour that painter draws over. The app's backup runs from the
     * test's start: the photo is made beside the library and moved into the album once written and
     * painted, so that the app never uploads a file of it half written or unpainted (and fetches
     * that copy back at the launch's sync).
     */
    public static QuadRecord addPaintedPhoto(File album, int color, int w, int h, NSDictionary info, Painter painter) throws Exception {
        File staging = new File(album.getParentFile().getParentFile(), "staging");
        staging.mkdirs();
        QuadRecord photo = writePhoto(staging, color, w, h, info);
        painter.paint(photo);
        for (File file : staging.listFiles()) {
            Files.move(file.toPath(), new File(album, file.getName()).toPath());
        }
        ArrayList<QuadRecord> quads = new ArrayList<>();
        QuadRecord.readQuads(new File(album, photo.imageFile.getName().replace(".jpg", "_quads.txt")), quads);
        return quads.get(0);
    }

    /** Paints a face (a light oval with two dark eyes) over the middle of the photo's image. */
    private static void paintFace(QuadRecord photo) throws Exception {
        File file = new File(photo.getShotPath());
        BufferedImage image = ImageIO.read(file);
        int w = image.getWidth(), h = image.getHeight();
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xE8C8A8));
        g.fillOval(w * 5 / 16, h / 6, w * 3 / 8, h * 2 / 3);
        g.setColor(new java.awt.Color(0x202020));
        g.fillOval(w * 2 / 5, h * 3 / 8, w / 20, w / 20);
        g.fillOval(w * 11 / 20, h * 3 / 8, w / 20, w / 20);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    private static Bitmap scaled(Bitmap bitmap, int longSide) {
        float scale = longSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
