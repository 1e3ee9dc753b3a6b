/*
 * Helpers for camera frames and photo records. deletePhotos groups the given quads by shot file,
 * then rewrites each group's quad file without them. getImageBytes turns a CameraX ImageProxy into
 * JPEG bytes: it copies JPEG frames as they are and sends YUV_420_888 frames through toJpegImage,
 * which first packs the planes with toYuvImage. getPhotoId derives a numeric id from a photo file
 * name.
 */
package com.dordanor.Utilities;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import unnamed.EventLogger;
import com.dordanor.Content.AnnotatedQuad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SdkUtils {

    private SdkUtils() {}

    /**
     * Grouping means each quad file is loaded and saved once per shot file, not once per quad. The
     * quad file path comes from the first quad of each group. Removal uses equals, so a quad that
     * is not in the loaded list leaves that list unchanged.
     */
    public static void deletePhotos(List<AnnotatedQuad> photosToDelete) {
        // Sort by file
        Map<String, List<AnnotatedQuad>> deleteFiles = new HashMap<String, List<AnnotatedQuad>>();
        for (AnnotatedQuad quad : photosToDelete) {
            String path = quad.getShotFile().getAbsolutePath();
            if (deleteFiles.get(path) == null) {
                List<AnnotatedQuad> valueList = new LinkedList<AnnotatedQuad>();
                deleteFiles.put(path, valueList);
            }
            deleteFiles.get(path).add(quad);
        }
        // Go by file to open quads, delete
        for (String path : deleteFiles.keySet()) {
            String quadFile = deleteFiles.get(path).get(0).getQuadPath();
            // Attempt remove.  Will remove photos for valid files.
            List<AnnotatedQuad> remainingQuads = new ArrayList<AnnotatedQuad>();
            AnnotatedQuad.quadsFromFile(new File(quadFile), remainingQuads, null);
            for (AnnotatedQuad quad : deleteFiles.get(path)) {
                remainingQuads.remove((Object) quad);
            }
            // Writes back whatever remains, so a group that matched every loaded quad saves an
            // empty list.
            AnnotatedQuad.saveQuadsToFile(new File(quadFile), remainingQuads);
        }
    }

    /**
     * Returns null for any format other than YUV_420_888 or JPEG, after logging and warning with
     * the format value.
     */
    public static byte[] getImageBytes(ImageProxy photo) {
        int format = photo.getFormat();
        switch(format) {
            case ImageFormat.YUV_420_888:
                // YUV is not compressed, so compress it here
                {
                    EventLogger.logEvent("GET_IMAGE_BYTES", "Format", "YUV_420_888");
                    return toJpegImage(photo, 100);
                }
            case ImageFormat.JPEG:
            {
                EventLogger.logEvent("GET_IMAGE_BYTES", "Format", "JPEG");
                // A JPEG frame holds the whole compressed image in its first plane. Reading its
                // remaining bytes advances that buffer's position.
                ByteBuffer buffer = photo.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                return data;
            }
            default:
                EventLogger.logEvent("GET_IMAGE_BYTES", "Format", "Unknown", "Value", format);
                Log.w("PhotoUtils", "Inavlid image format : " + format);
                return null;
        }
    }

    /**
     * Returns -1.0 when the name does not parse. Example: "/dir/Photo123.jpg" keeps
     * "Photo123.jpg", is lowercased, and loses "photo" and ".jpg" to give 123.0. A slash only at
     * index 0 is not stripped, so that name fails to parse.
     */
    public static double getPhotoId(String fileName) {
        double result = -1.0;
        try {
            int lastSlash = fileName.lastIndexOf("/");
            if (lastSlash > 0) {
                fileName = fileName.substring(lastSlash + 1);
            }
            // replaceAll takes regular expressions, so the dot in ".jpg" and ".jpeg" matches any
            // character.
            double num = Double.parseDouble(fileName.toLowerCase().replaceAll("photo", "").replaceAll(".jpg", "").replaceAll(".jpeg", ""));
            // Values above this threshold are shifted down by it; smaller values pass through
            // unchanged.
            if (num > 978307200000.0) {
                num -= 978307200000.0;
            }
            result = num;
        } catch (Exception ignore) {}
        return result;
    }

    /**
     * Compresses the full frame rectangle at the given quality and returns null if compression
     * throws. Non-YUV input throws IllegalArgumentException before any work is done.
     */
    public static byte[] toJpegImage(ImageProxy photo, int jpegQuality) {
        if (photo.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Invalid image format");
        }

        YuvImage yuvImage = toYuvImage(photo);
        int imageWidth = photo.getWidth();
        int imageHeight = photo.getHeight();
        byte[] imageBytes = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            yuvImage.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), jpegQuality, out);
            imageBytes = out.toByteArray();
        } catch (Exception ex) {
            Log.e("PhotoUtils", "Unable to load image: "+ex.getMessage());
        }

        return imageBytes;
    }

    /**
     * Builds one array sized to the sum of the three planes' remaining bytes. It is filled with
     * the Y bytes first, then the V bytes, then the U bytes, and tagged NV21 at the frame's width
     * and height. Reading advances each plane buffer's position.
     */
    public static YuvImage toYuvImage(ImageProxy photo) {
        if (photo.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Invalid image format");
        }

        ByteBuffer yBuffer = photo.getPlanes()[0].getBuffer();

        ByteBuffer uBuffer = photo.getPlanes()[1].getBuffer();
        ByteBuffer vBuffer = photo.getPlanes()[2].getBuffer();

        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + uSize + vSize];

        //U and V are swapped
        yBuffer.get(nv21, 0, ySize);
        vBuffer.get(nv21, ySize, vSize);
        uBuffer.get(nv21, ySize + vSize, uSize);

        int imageWidth = photo.getWidth();
        int imageHeight = photo.getHeight();
        return new YuvImage(nv21, ImageFormat.NV21, imageWidth, imageHeight,null);
    }
}
